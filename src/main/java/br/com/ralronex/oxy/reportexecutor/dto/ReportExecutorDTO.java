package br.com.ralronex.oxy.reportexecutor.dto;

import br.com.ralronex.oxy.repository.dto.FiltroDTO;
import br.com.ralronex.oxy.repository.dto.ParamValueDTO;
import br.com.ralronex.oxy.repository.enumerable.ReportEngineType;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Request to the report executor: the report definition with the parameter values and filters filled in, the engine and the output format.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportExecutorDTO {

    private UUID id;

    private String name;

    private String tenant;

    private List<ParamValueDTO> params = new ArrayList<>();

    private JsonNode reportQuery;

    private JsonNode arquivos;

    private ReportEngineType reportEngineType;

    private ReportFormatType formatType;

    private List<FiltroDTO> filtros = new ArrayList<>();
}
