/*
 * Bundles one page of per-registration collection rows with the totals for the whole result, so a
 * caller gets both in one record. The constructor copies each total out of a totals record and
 * stores the page as given.
 */
package br.com.ralronex.tributos.dto.integracaocontabil;

import br.com.ralronex.fluent.dataset.DatasetRecord;

import java.math.BigDecimal;
import java.util.Collections;

import lombok.Data;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;

@Data
public class ArrecadacaoPorDadosCadastraisResumoDTO implements DatasetRecord {
    private Page<ArrecadacaoPorDadosCadastraisDTO> valoresPaginados = new PageImpl<>(Collections.emptyList());
    private BigDecimal totalPrincipal = BigDecimal.ZERO;
    private BigDecimal totalJuros = BigDecimal.ZERO;
    private BigDecimal totalMulta = BigDecimal.ZERO;
    private BigDecimal totalCorrecao = BigDecimal.ZERO;
    private BigDecimal totalDesconto = BigDecimal.ZERO;
    private BigDecimal totalLiquido = BigDecimal.ZERO;

    /**
     * Totals are copied field by field, with valorOriginal becoming totalPrincipal. A null totais
     * throws NullPointerException, and any null amount in it replaces the zero default.
     */
    public ArrecadacaoPorDadosCadastraisResumoDTO(final Page<ArrecadacaoPorDadosCadastraisDTO> dadosPaginados,
                                                  final ArrecadacaoPorDadosCadastraisTotaisDTO totais) {
        setTotalPrincipal(totais.getValorOriginal());
        setTotalJuros(totais.getValorJuros());
        setTotalMulta(totais.getValorMulta());
        setTotalCorrecao(totais.getValorCorrecao());
        setTotalDesconto(totais.getValorDesconto());
        setTotalLiquido(totais.getValorLiquido());

        setValoresPaginados(dadosPaginados);
    }
}
