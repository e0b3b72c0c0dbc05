/*
 * Maps a CadastroGeralObservacao to a flat transfer object and back. On the way out, the entity's
 * composite key is reduced to its sequencia. On the way in, the key is rebuilt from the owning
 * CadastroGeral, so the DTO never holds the owner's identifiers itself.
 */
package br.com.ralronex.tributos.dto.cadastroimobiliario;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralObservacao;
import br.com.ralronex.tributos.domain.CadastroGeralObservacaoId;

import java.time.LocalDate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ObservacaoDTO {

    private Long sequencia;
    private String descricao;
    private LocalDate data;
    private String usuario;
    private Long exercicioProcesso;
    private Long numeroProcesso;
    private Long tipoProcesso;
    private Boolean restritivaCadastro;
    private Boolean restritivaContribuinte;

    /**
     * The entity's id must be set, because the sequencia is read through getId(). A null id throws
     * a NullPointerException.
     */
    public static ObservacaoDTO from(CadastroGeralObservacao entity) {
        ObservacaoDTO dto = new ObservacaoDTO();
        dto.setSequencia(entity.getId().getSequencia());
        dto.setDescricao(entity.getDescricao());
        dto.setData(entity.getData());
        dto.setUsuario(entity.getUsuario());
        dto.setExercicioProcesso(entity.getExercicioProcesso());
        dto.setNumeroProcesso(entity.getNumeroProcesso());
        dto.setTipoProcesso(entity.getTipoProcesso());
        dto.setRestritivaCadastro(entity.getRestritivaCadastro());
        dto.setRestritivaContribuinte(entity.getRestritivaContribuinte());
        return dto;
    }

    /**
     * The key joins the owner's cadastroGeral number, its tipoCadastro value and this DTO's
     * sequencia. Both cadastroGeral and its tipoCadastro must be non-null, or building the key
     * throws.
     */
    public CadastroGeralObservacao toEntity(CadastroGeral cadastroGeral) {
        CadastroGeralObservacao entity = new CadastroGeralObservacao();
        entity.setId(
                CadastroGeralObservacaoId.builder()
                        .cadastroGeral(cadastroGeral.getCadastroGeral())
                        .tipoCadastro(cadastroGeral.getTipoCadastro().getValue())
                        .sequencia(getSequencia())
                        .build()
        );
        // Sets the owner reference next to the key fields that were taken from it.
        entity.setCadastroGeral(cadastroGeral);
        entity.setData(getData());
        entity.setUsuario(getUsuario());
        entity.setDescricao(descricao);
        entity.setExercicioProcesso(getExercicioProcesso());
        entity.setNumeroProcesso(getNumeroProcesso());
        entity.setTipoProcesso(getTipoProcesso());
        entity.setRestritivaCadastro(getRestritivaCadastro());
        entity.setRestritivaContribuinte(getRestritivaContribuinte());
        return entity;
    }

}
