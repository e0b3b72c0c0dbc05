/*
 * Holds an import request's file name and its list of declarations, with Lombok @Data generating
 * the accessors.
 */
package br.com.ralronex.tributos.dto.integracaocartorio;

import br.com.ralronex.tributos.domain.integracaocartorio.IntegracaoCartorioDeclaracao;

import java.util.ArrayList;
import java.util.List;

import lombok.Data;

@Data
public class ImportacaoCartorioRequestDTO {

    private String nomeArquivo;

    private List<IntegracaoCartorioDeclaracao> declaracoes = new ArrayList<>();
}
