/*
 * Collapses per-tributo parcela rows into one summary DTO per debito and payment form. Each row
 * first passes through applyDesconto, and rows are then grouped by idDebito and then by
 * formaPagamento. Each group becomes one DebitoAgrupadoPorFormaPagamentoDTO, whose header comes
 * from the group's first row and whose amounts are sums over the group, and the resulting list is
 * sorted.
 */
package br.com.ralronex.tributos.util;

import br.com.ralronex.tributos.dto.DebitoAgrupadoPorFormaPagamentoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoCotaUnicaDTO;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public final class AgrupaDebitos {

    private AgrupaDebitos(){}

    public static List<DebitoAgrupadoPorFormaPagamentoDTO> agrupaDebitosPorDebitoEFormaPagamento(
        List<DebitoParcelaTributoCotaUnicaDTO> debitosParcelaReceitaCotaUnicaDTO
    ) {

        // groupingBy rejects null keys, so every row needs a non-null idDebito and formaPagamento.
        // The maps are hash-based, so their iteration order carries no meaning.
        Map<Long, Map<Long, List<DebitoParcelaTributoCotaUnicaDTO>>> debitoParcelaTributoAgrupadoPorIdDebitoeFormaPagamento = debitosParcelaReceitaCotaUnicaDTO.stream()
            .map(DebitoParcelaTributoCotaUnicaDTO::applyDesconto)
            .collect(
                Collectors.groupingBy(DebitoParcelaTributoCotaUnicaDTO::getIdDebito,
                    Collectors.groupingBy(
                        DebitoParcelaTributoCotaUnicaDTO::getFormaPagamento
                    )
                )             
            );

        List<DebitoAgrupadoPorFormaPagamentoDTO> debitos = new ArrayList<>();
        debitoParcelaTributoAgrupadoPorIdDebitoeFormaPagamento.forEach((idDebito, values) -> {
            values.forEach((formaPagamento, debitoParcelaTributos) -> {
                debitos.add(agrupaParcelaTributoPorDebito(debitoParcelaTributos));
            });
        });
        // The explicit sort gives the output a fixed order: by idDebito, then subDivida, then
        // ordemEmissao with nulls placed last, then formaPagamento. Only ordemEmissao tolerates
        // null here.
        return debitos.stream().sorted(Comparator.comparing(DebitoAgrupadoPorFormaPagamentoDTO::getIdDebito)
        .thenComparing(DebitoAgrupadoPorFormaPagamentoDTO::getSubDivida)
        .thenComparing(Comparator.comparing(DebitoAgrupadoPorFormaPagamentoDTO::getOrdemEmissao, Comparator.nullsLast(Comparator.naturalOrder())))
        .thenComparing(Comparator.comparing(DebitoAgrupadoPorFormaPagamentoDTO::getFormaPagamento))).collect(Collectors.toList());
        }

    /**
     * All rows of the group are expected to share the debito and payment-form attributes, because
     * descriptive fields such as vencimento, descricaoGuia and nome are copied from the first row
     * only.
     */
    private static DebitoAgrupadoPorFormaPagamentoDTO agrupaParcelaTributoPorDebito(List<DebitoParcelaTributoCotaUnicaDTO> debitoParcelaTributoPorFormaPagamento) {
        // groupingBy only builds lists with at least one element, so next() always finds a row
        // here.
        DebitoParcelaTributoCotaUnicaDTO debitoParcelaReceitaFirst = debitoParcelaTributoPorFormaPagamento.iterator().next();

        DebitoAgrupadoPorFormaPagamentoDTO debitoCotaUnicaDTO = new DebitoAgrupadoPorFormaPagamentoDTO();
        debitoCotaUnicaDTO.setIdDebito(debitoParcelaReceitaFirst.getIdDebito());
        debitoCotaUnicaDTO.setExercicio(debitoParcelaReceitaFirst.getExercicio());
        debitoCotaUnicaDTO.setTipoCadastro(debitoParcelaReceitaFirst.getTipoCadastro());
        debitoCotaUnicaDTO.setCadastroGeral(debitoParcelaReceitaFirst.getCadastroGeral());
        debitoCotaUnicaDTO.setDivida(debitoParcelaReceitaFirst.getGuiaRecolhimento());
        debitoCotaUnicaDTO.setSubDivida(debitoParcelaReceitaFirst.getSubdivida());
        debitoCotaUnicaDTO.setDescricaoVisualizacao(debitoParcelaReceitaFirst.getDescricaoGuia());
        debitoCotaUnicaDTO.setFormaPagamento(debitoParcelaReceitaFirst.getFormaPagamento());
        debitoCotaUnicaDTO.setTipoFormaPagamento(debitoParcelaReceitaFirst.getTipoFormaPagamento());
        debitoCotaUnicaDTO.setEntidade(debitoParcelaReceitaFirst.getEntidade());
        debitoCotaUnicaDTO.setVencimento(debitoParcelaReceitaFirst.getVencimento());
        debitoCotaUnicaDTO.setDescricaoFormaPagamento(debitoParcelaReceitaFirst.getDescricaoFormaPagamento());
        debitoCotaUnicaDTO.setParcelado(debitoParcelaReceitaFirst.getParcelado());

        // Example: rows with valorTotalSemDesconto of 100 and 50 and valorTotal of 90 and 45 give
        // valorOriginal 150, valor 135 and valorDesconto 15.
        final BigDecimal valorTotal = getValorTotal(debitoParcelaTributoPorFormaPagamento);
        final BigDecimal valorTotalComDesconto = getValorTotalComDesconto(debitoParcelaTributoPorFormaPagamento);
        // The percentage is taken from the rows rather than derived from the totals, so it need
        // not equal valorDesconto divided by valorOriginal.
        final BigDecimal percentualDesconto = getPercentualDesconto(debitoParcelaTributoPorFormaPagamento);
        debitoCotaUnicaDTO.setValor(valorTotalComDesconto);
        debitoCotaUnicaDTO.setValorDesconto(valorTotal.subtract(valorTotalComDesconto));
        debitoCotaUnicaDTO.setValorOriginal(valorTotal);
        debitoCotaUnicaDTO.setPercentualDesconto(percentualDesconto);
        debitoCotaUnicaDTO.setOrdemEmissao(debitoParcelaReceitaFirst.getOrdemEmissao());
        debitoCotaUnicaDTO.setVerificaFormaPagtoDiferenciada(debitoParcelaReceitaFirst.getVerificaFormaPagtoDiferenciada());
        debitoCotaUnicaDTO.setIsCotaUnica(debitoParcelaReceitaFirst.isCotaUnica());
        debitoCotaUnicaDTO.setNome(debitoParcelaReceitaFirst.getNome());
        return debitoCotaUnicaDTO;
    }

    /**
     * Sums the pre-discount totals starting from zero, so an empty list gives zero. A null value
     * in any row makes add throw.
     */
    private static BigDecimal getValorTotal(List<DebitoParcelaTributoCotaUnicaDTO> listDebitoParcelaReceita){
        return listDebitoParcelaReceita.stream()
            .map(DebitoParcelaTributoCotaUnicaDTO::getValorTotalSemDesconto)
            .reduce(BigDecimal.ZERO, BigDecimal::add);
    }

    /**
     * Uses the same reduction over valorTotal, which the caller treats as the discounted amount.
     */
    private static BigDecimal getValorTotalComDesconto(List<DebitoParcelaTributoCotaUnicaDTO> listDebitoParcelaReceita){
        return listDebitoParcelaReceita.stream()
            .map(DebitoParcelaTributoCotaUnicaDTO::getValorTotal)
            .reduce(BigDecimal.ZERO, BigDecimal::add);    
    }

    // First positive discount of the group, or zero when none applies
    private static BigDecimal getPercentualDesconto(List<DebitoParcelaTributoCotaUnicaDTO> listDebitoParcelaReceita){
        // Rows are scanned in group order, which follows the input list's order, so the earliest
        // row with a positive desconto decides the percentage.
        List<BigDecimal> listaDescontos = listDebitoParcelaReceita.stream()
            .map(DebitoParcelaTributoCotaUnicaDTO::getDesconto)
            .filter(desconto -> desconto.compareTo(BigDecimal.ZERO) > 0)
            .collect(Collectors.toList());
        if (!listaDescontos.isEmpty()) {
            return listaDescontos.get(0);
        }
        return BigDecimal.ZERO;
    }

}
