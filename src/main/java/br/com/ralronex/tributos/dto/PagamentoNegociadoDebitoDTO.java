/*
 * Turns negotiated-payment debit records into one flat, Lombok-generated carrier. One factory
 * reads an origin record and the other reads a new-debit record. Both copy fields through
 * null-tolerant Optional chains, so a missing source part leaves its fields null, or zero for the
 * two amounts. The new-debit factory also takes the origin DTOs already built by the first factory
 * and reads their situacao, valor and totalDebito to derive its own totalDebito. So origins must
 * be converted first.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebNovo;
import br.com.ralronex.tributos.domain.PagamentoNegociadoDebOrigem;
import br.com.ralronex.tributos.domain.SituacaoPagNegociadoNovo;
import br.com.ralronex.tributos.enums.OperacoesPagamentoNegociado;

import java.math.BigDecimal;
import java.util.List;
import java.util.Optional;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class PagamentoNegociadoDebitoDTO {

    private Long idDebito;
    private Long entidade;
    private Long exercicio;
    private Long tipoCadastro;
    private Long cadastroGeral;
    private Long subDivida;
    private Long parcela;
    private Long guiaRecolhimento;
    private String situacao;
    /**
     * Both amounts start at zero so they stay non-null when the source has none. The new-debit
     * factory subtracts an origin DTO's totalDebito from its valor.
     */
    private BigDecimal valor = BigDecimal.ZERO;
    private BigDecimal totalDebito = BigDecimal.ZERO;

    private Long idParcelamento;
    private Long numeroContrato;
    private Long anoContrato;

    /**
     * origem.getId() is dereferenced directly (twice), so it must not be null; only the debit
     * parcel inside it is optional. situacao here receives the origin's operation value, which the
     * new-debit factory later compares with DIVIDIR_DEBITO.
     */
    public static PagamentoNegociadoDebitoDTO from(PagamentoNegociadoDebOrigem origem) {
        var dto = new PagamentoNegociadoDebitoDTO();
        Optional.ofNullable(origem.getId().getDebitoParcela())
                .map(DebitoParcela::getDebito)
                .map(Debito::getId)
                .ifPresent(dto::setIdDebito);
        Optional.ofNullable(origem.getValorTotal()).ifPresent(dto::setValor);
        Optional.ofNullable(origem.getTotalDebito()).ifPresent(dto::setTotalDebito);
        Optional.ofNullable(origem.getOperacao()).ifPresent(dto::setSituacao);
        Optional.ofNullable(origem.getParcelamento()).ifPresent(parcelamento -> {
            dto.setIdParcelamento(parcelamento.getId());
            dto.setNumeroContrato(parcelamento.getNumeroContrato());
            dto.setAnoContrato(parcelamento.getAnoContrato());
        });
        // guiaRecolhimento is filled from the parcel key's getDivida(), not from a component of
        // the same name.
        Optional.ofNullable(origem.getId().getDebitoParcela())
                .map(DebitoParcela::getId)
                .ifPresent(debitoParcelaId -> {
                    dto.setEntidade(debitoParcelaId.getEntidade());
                    dto.setExercicio(debitoParcelaId.getExercicio());
                    dto.setTipoCadastro(debitoParcelaId.getTipoCadastro());
                    dto.setCadastroGeral(debitoParcelaId.getCadastroGeral());
                    dto.setSubDivida(debitoParcelaId.getSubDivida());
                    dto.setParcela(debitoParcelaId.getParcela());
                    dto.setGuiaRecolhimento(debitoParcelaId.getDivida());
                });

        return dto;
    }

    /**
     * valor comes from the new debit parcel's own total, while totalDebito stays zero unless the
     * situation is ABERTO and an origin was divided. debitosOrigem is only iterated in the ABERTO
     * case, so it must be non-null there.
     */
    public static PagamentoNegociadoDebitoDTO from(
            PagamentoNegociadoDebNovo debito, List<PagamentoNegociadoDebitoDTO> debitosOrigem) {
        var dto = new PagamentoNegociadoDebitoDTO();
        Optional.ofNullable(debito.getDebitoNovo())
                .map(DebitoParcela::getDebito)
                .map(Debito::getId)
                .ifPresent(dto::setIdDebito);

        Optional.ofNullable(debito.getDebitoNovo()).
                map(DebitoParcela::getValorTotal)
                .ifPresent(dto::setValor);
        // The situation is stored as the enum's toString() text, unlike the origin factory, which
        // stores the operation value as given.
        Optional.ofNullable(debito.getSituacao())
                .ifPresent(situacao -> dto.setSituacao(situacao.toString()));

        Optional.ofNullable(debito.getDebitoNovo())
                .map(DebitoParcela::getId)
                .ifPresent(debitoParcelaId -> {
                    dto.setEntidade(debitoParcelaId.getEntidade());
                    dto.setExercicio(debitoParcelaId.getExercicio());
                    dto.setTipoCadastro(debitoParcelaId.getTipoCadastro());
                    dto.setCadastroGeral(debitoParcelaId.getCadastroGeral());
                    dto.setSubDivida(debitoParcelaId.getSubDivida());
                    dto.setParcela(debitoParcelaId.getParcela());
                    dto.setGuiaRecolhimento(debitoParcelaId.getDivida());
                });

        /* Para um débito novo em aberto, o 'totalDebito' recebe a diferença entre o valor
         * e o total do débito de origem que foi dividido.
         */
        if (SituacaoPagNegociadoNovo.ABERTO.equals(debito.getSituacao())) {
            // The loop never breaks, so when several origins have the divide operation, the last
            // one in list order sets the value. For example, an origin with valor 100 and
            // totalDebito 60 gives totalDebito 40.
            for (PagamentoNegociadoDebitoDTO debitoOrigem : debitosOrigem) {
                if (OperacoesPagamentoNegociado.DIVIDIR_DEBITO.getTipo().equals(debitoOrigem.getSituacao())) {
                    dto.setTotalDebito(debitoOrigem.getValor().subtract(debitoOrigem.getTotalDebito()));
                }
            }
        }
        return dto;
    }
}
