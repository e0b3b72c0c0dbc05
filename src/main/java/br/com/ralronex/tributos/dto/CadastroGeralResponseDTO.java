/*
 * Serializable response carrying a CadastroGeral's type value, cadastroGeral number and id, built
 * by the static factory from an entity.
 */
package br.com.ralronex.tributos.dto;

import static lombok.AccessLevel.PRIVATE;
import static lombok.AccessLevel.PUBLIC;

import br.com.ralronex.tributos.domain.CadastroGeral;

import java.io.Serializable;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.FieldDefaults;

@FieldDefaults(level = PRIVATE)
@Data()
@NoArgsConstructor(access = PUBLIC)
public class CadastroGeralResponseDTO implements Serializable {

    Long tipoCadastro;

    Long cadastroGeral;

    Long idCadastro;

    public static CadastroGeralResponseDTO from(CadastroGeral cadastroGeral) {
        var response = new CadastroGeralResponseDTO();
        // A null entity yields an empty response with all three fields null. A non-null entity
        // whose tipoCadastro is null throws NullPointerException at getValue.
        Optional.ofNullable(cadastroGeral)
                .ifPresent(cg -> {
                    response.setTipoCadastro(cg.getTipoCadastro().getValue());
                    response.setCadastroGeral(cg.getCadastroGeral());
                    response.setIdCadastro(cg.getId());
                });
        return response;
    }
}
