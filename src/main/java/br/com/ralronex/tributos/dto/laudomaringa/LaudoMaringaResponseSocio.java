package br.com.ralronex.tributos.dto.laudomaringa;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * The partners (sócios) of a laudo as the Maringá laudo service returns them.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LaudoMaringaResponseSocio extends LaudoMaringaResponse {

    private List<LaudoMaringaResponseSocioItem> items = new ArrayList<>();

}
