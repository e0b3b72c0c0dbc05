/*
 * One grouped item: a cadastro id, its pessoa, and every debt read for that cadastro, starting
 * from an empty list.
 */
package br.com.ralronex.tributos.batch.lotenegativacao.simulacao;

import br.com.ralronex.tributos.dto.lotenegativacao.DebitoSimulacaoLoteNegativacaoDTO;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ItensSimulacaoLoteNegativacao {
    private Long idCadastroGeral;
    private Long pessoa;

    private List<DebitoSimulacaoLoteNegativacaoDTO> debitos = new ArrayList<>();
}
