/*
 * Deploys a ProcessDefinition to Flowable. It converts the definition to a BpmnModel, deploys it
 * under a resource name built from the definition id, and then queries the process definition that
 * the deployment created. Only the id, key, name and version are copied into the returned result.
 */
package help.lixin.workflow.flowable6.engine.api.impl;

import help.lixin.workflow.dto.ProcessDefinitionDeployResult;
import help.lixin.workflow.engine.api.IProcessEngineDeployService;
import help.lixin.workflow.flowable6.service.IProcessDefinitionConvertService;
import help.lixin.workflow.instance.ProcessDefinition;

import org.flowable.bpmn.model.BpmnModel;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.repository.Deployment;

public class FlowableProcessEngineDeployService implements IProcessEngineDeployService {
    private RepositoryService repositoryService;
    private IProcessDefinitionConvertService processDefinitionConvertService;

    public FlowableProcessEngineDeployService(RepositoryService repositoryService, IProcessDefinitionConvertService processDefinitionConvertService) {
        this.repositoryService = repositoryService;
        this.processDefinitionConvertService = processDefinitionConvertService;
    }


    @Override
    public ProcessDefinitionDeployResult deploy(ProcessDefinition processDefinition) throws Exception {

        // Flowable recognises BPMN resources by their suffix, so an id of "leave" gives
        // "leave.bpmn", which is also used as the deployment name.
        String resourceName = String.format("%s.bpmn", processDefinition.getId());

        BpmnModel bpmnModel = processDefinitionConvertService.convert(processDefinition);

        // With duplicate filtering, when the resources match the latest deployment of the same
        // name, Flowable returns that earlier deployment instead of creating a new one, so the
        // version does not rise.
        Deployment deployment = repositoryService.createDeployment().name(resourceName).enableDuplicateFiltering().addBpmnModel(resourceName, bpmnModel).deploy();

        // A deployment holding one BPMN model should define exactly one process, so singleResult
        // fits. If the query finds none, the null makes the getters below throw.
        org.flowable.engine.repository.ProcessDefinition process = queryProcessDefinitionByDeploymentId(deployment.getId());


        ProcessDefinitionDeployResult result = new ProcessDefinitionDeployResult();
        result.setId(process.getId());
        result.setKey(process.getKey());
        result.setName(process.getName());
        result.setVersion(process.getVersion());

        return result;
    }

    public org.flowable.engine.repository.ProcessDefinition queryProcessDefinitionByDeploymentId(String deploymentId) {
        return repositoryService.createProcessDefinitionQuery().deploymentId(deploymentId).singleResult();
    }
}
