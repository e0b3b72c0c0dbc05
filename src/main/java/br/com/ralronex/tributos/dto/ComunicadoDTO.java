/*
 * Holds a comunicado and its linked registrations, and Lombok generates accessors with equality
 * keyed only on entidade, exercicio and idComunicado.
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
@ToString(callSuper = false, exclude = {"texto", "situacao", "cadastros"})
public class ComunicadoDTO {
    private Long entidade;
    private Long exercicio;
    private Long idComunicado;
    private LocalDate dataValidade;
    private String descricao;
    // Raw text bytes, which toString leaves out along with situacao and cadastros.
    private byte[] texto;
    private SituacaoComunicado situacao;
    // Initialized empty, so a freshly built instance starts with no null list.
    private List<ComunicadoCadastroAdminDTO> cadastros = new ArrayList<>();
}
