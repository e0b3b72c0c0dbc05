/*
 * Converts a print-batch item into a flat object holding identifiers, taxpayer data, the
 * calculated value, the debt and the payment-booklet fields, with Lombok generating accessors,
 * equals and toString. The static factory reads every field from the item's linked calculation
 * record and that record's cadastro.
 */
package br.com.ralronex.tributos.calculo.dto;

import br.com.ralronex.tributos.calculo.domain.CalculoCadastro;
import br.com.ralronex.tributos.calculo.domain.CalculoLoteImpressaoItem;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.enums.SituacaoGeracaoCarne;

import java.math.BigDecimal;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CalculoLoteImpressaoItemDTO {

    private Long id;
    private Long ordem;
    private Long idCadastro;
    private TipoCadastro tipoCadastro;
    private Long cadastroGeral;
    private String cpfCnpj;
    private String nome;
    private BigDecimal valor;
    private Long divida;
    private String descricaoDivida;
    private Long idDebito;
    private Long entidadeCarne;
    private Long exercicioCarne;
    private Long carne;
    private String erroEmissaoBoleto;
    private SituacaoGeracaoCarne situacaoCarne;

    /**
     * Only the debit is checked for null. The item, its calculation record, the cadastro, the
     * pessoa and the divida must all be present, or a NullPointerException is thrown.
     */
    public static CalculoLoteImpressaoItemDTO of(CalculoLoteImpressaoItem calculoLoteImpressaoItem) {
        CalculoLoteImpressaoItemDTO dto = new CalculoLoteImpressaoItemDTO();
        dto.setId(calculoLoteImpressaoItem.getId());
        dto.setOrdem(calculoLoteImpressaoItem.getOrdem());
        CalculoCadastro calculoCadastro = calculoLoteImpressaoItem.getCalculoCadastro();
        dto.setIdCadastro(calculoCadastro.getCadastro().getId());
        dto.setTipoCadastro(calculoCadastro.getCadastro().getTipoCadastro());
        dto.setCadastroGeral(calculoCadastro.getCadastro().getCadastroGeral());
        dto.setCpfCnpj(calculoCadastro.getCadastro().getPessoa().getCnpjCpf());
        dto.setNome(calculoCadastro.getCadastro().getPessoa().getNome());
        dto.setValor(calculoCadastro.getValorCalculado());
        dto.setDivida(calculoCadastro.getDivida().getDivida());
        dto.setDescricaoDivida(calculoCadastro.getDivida().getDescricao());
        // When the record has no debit, idDebito stays null rather than failing.
        Optional.ofNullable(calculoCadastro.getDebito()).ifPresent(debito -> dto.setIdDebito(debito.getId()));
        // Booklet entity, year, number, emission error and situation are copied as-is, so they may
        // be null before a booklet is generated.
        dto.setEntidadeCarne(calculoCadastro.getEntidadeCarne());
        dto.setExercicioCarne(calculoCadastro.getExercicioCarne());
        dto.setCarne(calculoCadastro.getNumeroCarne());
        dto.setErroEmissaoBoleto(calculoCadastro.getErroEmissaoBoleto());
        dto.setSituacaoCarne(calculoCadastro.getSituacaoCarne());
        return dto;
    }
}
