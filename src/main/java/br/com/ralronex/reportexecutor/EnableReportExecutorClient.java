package br.com.ralronex.reportexecutor;

import br.com.ralronex.client.EnableRalronexFeignClients;
import br.com.ralronex.client.config.ClientFeignConfiguration;
import br.com.ralronex.reportexecutor.client.ModeloArquivoExecutorFeignClient;
import br.com.ralronex.reportexecutor.client.ReportExecutorFeignClient;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.cloud.openfeign.EnableFeignClients;

/**
 * Registers the Feign clients of the report executor API.
 */
@EnableFeignClients(clients = { ReportExecutorFeignClient.class, ModeloArquivoExecutorFeignClient.class },
        defaultConfiguration = ClientFeignConfiguration.class)
@EnableRalronexFeignClients
@Documented
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface EnableReportExecutorClient {
}
