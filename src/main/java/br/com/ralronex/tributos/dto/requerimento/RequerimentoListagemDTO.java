/*
 * Flattens one Requerimento entity into a row-shaped object for listings. It splits the composite
 * key into separate values and copies selected fields of the linked registration, person and
 * request type as plain values. Lombok generates the accessors, equals/hashCode, toString and the
 * no-arg constructor that from uses.
 */
package br.com.ralronex.tributos.dto.requerimento;

import br.com.ralronex.tributos.domain.requerimento.Requerimento;

import java.time.LocalDate;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class RequerimentoListagemDTO {

    private Long entidade;
    private Long exercicio;
    private Long requerimento;
    private LocalDate dataRequerimento;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String pessoaNome;
    private Long tipoRequerimento;
    private String tipoRequerimentoDescricao;
    private String processoSei;

    /**
     * Assigns fields directly instead of through setters. The id, cadastroGeral, pessoa and
     * tipoRequerimento associations must be non-null, because a null one makes the chained getter
     * throw a NullPointerException.
     */
    public static RequerimentoListagemDTO from(Requerimento requerimento) {
        RequerimentoListagemDTO dto = new RequerimentoListagemDTO();
        dto.entidade = requerimento.getId().getEntidade();
        dto.exercicio = requerimento.getId().getExercicio();
        dto.requerimento = requerimento.getId().getRequerimento();
        dto.dataRequerimento = requerimento.getDataRequerimento();
        // Keeps only the registration type's numeric value, so the listing holds a Long instead of
        // the type object.
        dto.tipoCadastro = requerimento.getCadastroGeral().getTipoCadastro().getValue();
        dto.cadastroGeral = requerimento.getCadastroGeral().getCadastroGeral();
        dto.pessoaNome = requerimento.getPessoa().getNome();
        dto.tipoRequerimento = requerimento.getTipoRequerimento().getId();
        dto.tipoRequerimentoDescricao = requerimento.getTipoRequerimento().getDescricao();
        dto.processoSei = requerimento.getProcessoSei();
        return dto;
    }
}
