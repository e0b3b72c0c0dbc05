/*
 * Turns one per-cadastro bonus calculation entity into a Lombok data object: the static factory
 * copies each field as it stands and reduces the entity's status object to two strings, its value
 * and its description.
 */
package br.com.ralronex.tributos.dto.bonificacao;

import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastro;

import java.math.BigDecimal;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CadastroCalculoDTO {

    private Long id;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long anosConsecutivos;
    private BigDecimal percentualBonificacao;
    private String status;
    private String descricaoStatus;
    private String mensagemErro;

    public static CadastroCalculoDTO from(final CalculoBonificacaoCadastro cadastro) {
        final CadastroCalculoDTO dto = new CadastroCalculoDTO();
        dto.setId(cadastro.getId());
        dto.setTipoCadastro(cadastro.getTipoCadastro());
        dto.setCadastroGeral(cadastro.getCadastroGeral());
        dto.setAnosConsecutivos(cadastro.getAnosConsecutivos());
        dto.setPercentualBonificacao(cadastro.getPercentualBonificacao());
        // A missing status leaves both status and descricaoStatus null instead of failing, while
        // the other fields are copied unchanged, so their nulls pass through.
        dto.setStatus(cadastro.getStatus() != null ? cadastro.getStatus().getValue() : null);
        dto.setDescricaoStatus(cadastro.getStatus() != null ? cadastro.getStatus().getDescricao() : null);
        dto.setMensagemErro(cadastro.getMensagemErro());
        return dto;
    }
}
