/*
 * Maps the people on a company's social contract into DTOs that carry each person's name,
 * document, legal-representative flag and share of capital.
 */
package br.com.ralronex.tributos.dto.integracaobranef;

import br.com.ralronex.tributos.domain.mobiliario.ContratoSocialPessoa;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.Data;

@Data
public class PessoaContratoSocialBranefDTO {

    private String nome;
    private String cnpjCpf;
    private Boolean representanteLegal;
    private BigDecimal percentualCapital;

    public static List<PessoaContratoSocialBranefDTO> fromList(final List<ContratoSocialPessoa> pessoasContratoSocial) {
        // A null list is treated as empty, so callers always get a list back, empty when there are
        // no people; order follows the input.
        return Optional.ofNullable(pessoasContratoSocial)
                       .orElse(Collections.emptyList())
                       .stream()
                       .map(PessoaContratoSocialBranefDTO::from)
                       .collect(Collectors.toList());
    }

    /**
     * Name and document come from the linked Pessoa, so an entry without one throws
     * NullPointerException; the responsavel flag becomes representanteLegal.
     */
    public static PessoaContratoSocialBranefDTO from(final ContratoSocialPessoa contratoSocialPessoa) {
        final PessoaContratoSocialBranefDTO dto = new PessoaContratoSocialBranefDTO();
        dto.setNome(contratoSocialPessoa.getPessoa().getNome());
        dto.setCnpjCpf(contratoSocialPessoa.getPessoa().getCnpjCpf());
        dto.setRepresentanteLegal(contratoSocialPessoa.getResponsavel());
        dto.setPercentualCapital(contratoSocialPessoa.getPercentualCapital());
        return dto;
    }
}
