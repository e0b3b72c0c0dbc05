package br.com.ralronex.reportexecutor.client;

import br.com.ralronex.oxy.repository.dto.ModeloArquivoFileDTO;

import java.util.Map;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;

/**
 * Client of the report executor API for file layout models (modelos de arquivo): generates the file of a model.
 */
@FeignClient(name = "modelo-arquivo-executor-api",
        url = "${eureka-host:http://localhost:4200}/report-executor-api/api/modelo-arquivo-executor")
public interface ModeloArquivoExecutorFeignClient {

    @PostMapping("/codigo/{codigo}/execute")
    ModeloArquivoFileDTO executeByCodigo(@PathVariable("codigo") Long codigo, @RequestBody Map<String, Object> parametros);
}
