/*
 * Lombok generates accessors, equals, hashCode and toString for a comunicado and the list of
 * cadastro entries linked to it.
 */
package br.com.ralronex.tributos.dto;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

@Data
@EqualsAndHashCode(of = {"entidade", "exercicio", "idComunicado"})
@ToString(exclude = {"situacao", "cadastros"})
public class ComunicadoDTO {
    
    private Long entidade;
    private Long exercicio;
    private Long idComunicado;
    private LocalDate dataValidade;
    private String descricao;
    private SituacaoComunicado situacao;

    private List<ComunicadoCadastroDTO> cadastros = new ArrayList<>();


}
