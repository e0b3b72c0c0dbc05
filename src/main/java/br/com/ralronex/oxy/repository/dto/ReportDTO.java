package br.com.ralronex.oxy.repository.dto;

import br.com.ralronex.console.dto.Modulo;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A report as the repository API keeps it: its parameters, filters, query and template files. The query and files are passed on to the report executor unchanged, so they are kept as JSON.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportDTO {

    private UUID id;

    private String name;

    private String tenant;

    private Modulo modulo;

    private List<ParamValueDTO> params = new ArrayList<>();

    private List<FiltroDTO> filtros = new ArrayList<>();

    private JsonNode reportQuery;

    private JsonNode arquivos;
}
