/*
 * Converts a Sanepar matricula between its entity and an API payload. `from` flattens the entity's
 * linked CadastroGeral into tipoCadastro, cadastroGeral and cadastroId. `toEntity` takes the
 * CadastroGeral object from its caller and copies back only id, matricula and principal.
 */
package br.com.ralronex.tributos.dto.sanepar;

import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.sanepar.SaneparMatricula;

import javax.validation.constraints.NotNull;

import lombok.Data;

@Data
public class SaneparMatriculaDTO {
    private Long id;
    @NotNull(message = "Matrícula é obrigatória")
    private String matricula;
    @NotNull(message = "Tipo de cadastro é obrigatório")
    private TipoCadastro tipoCadastro;
    @NotNull(message = "Cadastro geral é obrigatório")
    private Long cadastroGeral;
    /**
     * The FALSE default holds only for new instances, since `from` overwrites it with the entity's
     * value, which may be null.
     */
    private Boolean principal = Boolean.FALSE;
    private Long cadastroId;

    public static SaneparMatriculaDTO from(SaneparMatricula entity) {
        SaneparMatriculaDTO dto = new SaneparMatriculaDTO();
        dto.setId(entity.getId());
        dto.setMatricula(entity.getMatricula());
        dto.setPrincipal(entity.getPrincipal());
        // The entity must have a CadastroGeral; the getter chains here would throw
        // NullPointerException otherwise.
        dto.setTipoCadastro(entity.getCadastroGeral().getTipoCadastro());
        dto.setCadastroGeral(entity.getCadastroGeral().getCadastroGeral());
        dto.setCadastroId(entity.getCadastroGeral().getId());
        return dto;
    }

    /**
     * The tipoCadastro, cadastroGeral and cadastroId fields are not read here; the passed object
     * is linked as given.
     */
    public SaneparMatricula toEntity(CadastroGeral cadastroGeral) {
        SaneparMatricula entity = new SaneparMatricula();
        entity.setId(getId());
        entity.setMatricula(getMatricula());
        entity.setCadastroGeral(cadastroGeral);
        entity.setPrincipal(getPrincipal());
        return entity;
    }
}
