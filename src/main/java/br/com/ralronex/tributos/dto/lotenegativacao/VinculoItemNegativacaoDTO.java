/*
 * Flattens a Proprietario, its pessoa and its optional vinculo into a mutable DTO. Callers can
 * call hasPessoa first to skip owners whose pessoa or pessoa id is missing before calling from.
 */
package br.com.ralronex.tributos.dto.lotenegativacao;

import br.com.ralronex.tributos.domain.Proprietario;
import br.com.ralronex.tributos.domain.Vinculo;

import java.util.Objects;
import java.util.Optional;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class VinculoItemNegativacaoDTO {

    private Long idPessoa;
    private Long idUnicoPessoa;
    private String nomePessoa;
    private String cpfCnpj;
    private Long idVinculo;
    private String descricaoVinculo;
    private Boolean principal;

    /**
     * Reads pessoa without a null check, so pessoa must be present; a null vinculo only leaves
     * idVinculo and descricaoVinculo null.
     */
    public static VinculoItemNegativacaoDTO from(Proprietario proprietario) {
        return VinculoItemNegativacaoDTO.builder()
                .idPessoa(proprietario.getPessoa().getId())
                .idUnicoPessoa(proprietario.getPessoa().getIdUnico())
                .nomePessoa(proprietario.getPessoa().getNome())
                .cpfCnpj(proprietario.getPessoa().getCnpjCpf())
                .idVinculo(Optional.ofNullable(proprietario.getVinculo()).map(Vinculo::getId).orElse(null))
                .descricaoVinculo(Optional.ofNullable(proprietario.getVinculo()).map(Vinculo::getDescricao).orElse(null))
                .principal(proprietario.isPrincipal())
                .build();
    }

    /**
     * True only when both the pessoa and its id are non-null; for example, a Proprietario whose
     * pessoa exists but has a null id gives false.
     */
    public static boolean hasPessoa(Proprietario proprietario) {
        return Objects.nonNull(proprietario.getPessoa()) && Objects.nonNull(proprietario.getPessoa().getId());
    }

}
