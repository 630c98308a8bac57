package help.lixin.workflow.engine.api;

import help.lixin.workflow.dto.ProcessDefinitionDeployResult;
import help.lixin.workflow.instance.ProcessDefinition;

/**
 * 流程定义部署.
 */
public interface IProcessEngineDeployService {
    /**
     * 部署流程定义.
     *
     * @param processDefinition 自定义流程对象
     * @return 部署结果(id, key, name, version)
     */
    ProcessDefinitionDeployResult deploy(ProcessDefinition processDefinition) throws Exception;
}
