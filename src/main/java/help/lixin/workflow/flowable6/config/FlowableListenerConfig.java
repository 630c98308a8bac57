/*
 * Registers the execution listener that passes process variables to the completion callbacks, only
 * when Flowable is on the classpath and no bean named endExecutionListener exists.
 */
package help.lixin.workflow.flowable6.config;

import help.lixin.workflow.flowable6.event.EndExecutionListener;
import help.lixin.workflow.service.IProcessExecuteCompleteCallback;

import java.util.List;

import org.flowable.engine.delegate.ExecutionListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnClass(name = "org.flowable.engine.RuntimeService")
public class FlowableListenerConfig {
    @Bean
    @ConditionalOnMissingBean(name = "endExecutionListener")
    public ExecutionListener endExecutionListener(@Autowired(required = false) List<IProcessExecuteCompleteCallback> processExecuteCompleteCallbacks) {
        return new EndExecutionListener(processExecuteCompleteCallbacks);
    }
}
