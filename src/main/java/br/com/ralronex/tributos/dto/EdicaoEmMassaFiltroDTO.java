/*
 * Holds bulk-edit filters, the field values to apply and, per cadastro id, lists of professional
 * ids to keep, with accessors generated by Lombok's @Data.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.Data;

@Data
public class EdicaoEmMassaFiltroDTO implements Serializable {

    private List<CalculoGeracaoLoteFiltroDTO> filtros;
    private List<CamposEdicaoMassa> camposValues;
    private Map<Long,List<Long>> profissionaisParaManter = new HashMap<>();
    
    // Ensures the map holds an entry for the given cadastro before returning it
    public Map<Long,List<Long>> getProfissionaisParaManter(Long idCadastro){
	// A missing key and a key mapped to null both get a new empty list; the whole map is returned,
	// so callers look up the list by idCadastro themselves.
	if(Objects.isNull(profissionaisParaManter.get(idCadastro))) {
	    profissionaisParaManter.put(idCadastro, new ArrayList<>());
	    return profissionaisParaManter;
	}
	return profissionaisParaManter;
    }
}
