/*
 * Flattens an ImobiliariaCadastro entity into a bean for transfer. It lifts the registration type,
 * the registration number and the principal owner's name up from the nested cadastro geral, so
 * callers need not walk the entity graph.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.ImobiliariaCadastro;

import java.time.LocalDate;
import java.util.Objects;

import lombok.Data;

@Data
public class ImobiliariaCadastroDTO {
    private Long id;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private String nomeProprietarioPrincipal;
    private LocalDate dataInclusaoVinculo;
    private LocalDate dataExclusaoVinculo;
    private Long idImobiliaria;

    /**
     * Copies the link fields; tipoCadastro, cadastroGeral and the owner name stay null when the
     * entity has no cadastro geral.
     */
    public static ImobiliariaCadastroDTO of(ImobiliariaCadastro imobiliariaCadastro) {
        final ImobiliariaCadastroDTO imobiliariaCadastroDTO = new ImobiliariaCadastroDTO();

        imobiliariaCadastroDTO.setId(imobiliariaCadastro.getId());

        if (Objects.nonNull(imobiliariaCadastro.getCadastroGeral())) {
            // Keeps only the type's getValue() result, matching the Long field.
            imobiliariaCadastroDTO.setTipoCadastro(imobiliariaCadastro.getCadastroGeral().getTipoCadastro().getValue());
            imobiliariaCadastroDTO.setCadastroGeral(imobiliariaCadastro.getCadastroGeral().getCadastroGeral());
            // The owner name is set only when a principal owner is present; otherwise it stays
            // null even though the cadastro geral exists.
            if (imobiliariaCadastro.getCadastroGeral().getProprietarioPrincipal().isPresent()) {
                imobiliariaCadastroDTO.setNomeProprietarioPrincipal(imobiliariaCadastro.getCadastroGeral().getProprietarioPrincipal().get().getPessoa().getNome());
            }
        }

        // Both link dates are copied as they are, so a null date stays null.
        imobiliariaCadastroDTO.setDataInclusaoVinculo(imobiliariaCadastro.getDataInclusaoVinculo());
        imobiliariaCadastroDTO.setDataExclusaoVinculo(imobiliariaCadastro.getDataExclusaoVinculo());

        return imobiliariaCadastroDTO;
    }
}
