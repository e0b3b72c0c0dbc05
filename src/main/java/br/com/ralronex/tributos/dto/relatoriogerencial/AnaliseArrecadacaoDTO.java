/*
 * Carries one day's collection amounts, in three parallel groups of nine categories (suffixed Ex,
 * Da and unsuffixed) plus a lone simplesNacional total, and converts them into an
 * AnaliseArrecadacao entity. The object is filled through the Lombok accessors, then toEntity is
 * called with a month number to build the entity and its composite key. Amounts start at
 * BigDecimal ZERO, so a category that is never set reaches the entity as zero rather than null.
 */
package br.com.ralronex.tributos.dto.relatoriogerencial;

import static java.math.BigDecimal.ZERO;

import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacao;
import br.com.ralronex.tributos.domain.relatoriogerencialarrecadacao.AnaliseArrecadacaoId;

import java.math.BigDecimal;
import java.time.LocalDate;

import lombok.Data;

@Data
public class AnaliseArrecadacaoDTO {

    /**
     * Feeds both the entity key and its dia field; toEntity reads its day of month, so it must be
     * set first or a NullPointerException is thrown.
     */
    private LocalDate dataMovimentacao;

    /**
     * Each group lists the same nine categories in the same order, and toEntity copies every field
     * to the like-named entity setter.
     */
    private BigDecimal iptuEx = ZERO;

    private BigDecimal issEx = ZERO;

    private BigDecimal itbiEx = ZERO;

    private BigDecimal melhoriaEx = ZERO;

    private BigDecimal taxasEx = ZERO;

    private BigDecimal outrosEx = ZERO;

    private BigDecimal cosipEx = ZERO;

    private BigDecimal impugnacaoEx = ZERO;

    private BigDecimal naoTribEx = ZERO;

    private BigDecimal iptuDa = ZERO;

    private BigDecimal issDa = ZERO;

    private BigDecimal itbiDa = ZERO;

    private BigDecimal melhoriaDa = ZERO;

    private BigDecimal taxasDa = ZERO;

    private BigDecimal outrosDa = ZERO;

    private BigDecimal cosipDa = ZERO;

    private BigDecimal impugnacaoDa = ZERO;

    private BigDecimal naoTribDa = ZERO;

    private BigDecimal iptu = ZERO;

    private BigDecimal iss = ZERO;

    private BigDecimal itbi = ZERO;

    private BigDecimal melhoria = ZERO;

    private BigDecimal taxas = ZERO;

    private BigDecimal outros = ZERO;

    private BigDecimal cosip = ZERO;

    private BigDecimal impugnacao = ZERO;

    private BigDecimal naoTrib = ZERO;

    /**
     * The only amount without an Ex or Da counterpart.
     */
    private BigDecimal simplesNacional = ZERO;

    /**
     * The key pairs dataMovimentacao with the caller's mes, so one date converted under two months
     * gives two distinct keys.
     */
    public AnaliseArrecadacao toEntity(Long mes) {
        AnaliseArrecadacaoId analiseArrecadacaoId = new AnaliseArrecadacaoId();
        analiseArrecadacaoId.setData(dataMovimentacao);
        analiseArrecadacaoId.setMes(mes);

        AnaliseArrecadacao analiseArrecadacao = new AnaliseArrecadacao();
        analiseArrecadacao.setId(analiseArrecadacaoId);
        // Stamped with the system clock's current date, not the movement date.
        analiseArrecadacao.setDataAtualizacao(LocalDate.now());
        // The int day of month is widened to long; a movement dated the 7th gives dia 7.
        analiseArrecadacao.setDia((long) dataMovimentacao.getDayOfMonth());
        analiseArrecadacao.setIptu(iptu);
        analiseArrecadacao.setIss(iss);
        analiseArrecadacao.setItbi(itbi);
        analiseArrecadacao.setMelhoria(melhoria);
        analiseArrecadacao.setTaxas(taxas);
        analiseArrecadacao.setOutros(outros);
        analiseArrecadacao.setCosip(cosip);
        analiseArrecadacao.setImpugnacao(impugnacao);
        analiseArrecadacao.setNaoTrib(naoTrib);
        analiseArrecadacao.setSimplesNacional(simplesNacional);
        analiseArrecadacao.setIptuEx(iptuEx);
        analiseArrecadacao.setIssEx(issEx);
        analiseArrecadacao.setItbiEx(itbiEx);
        analiseArrecadacao.setMelhoriaEx(melhoriaEx);
        analiseArrecadacao.setTaxasEx(taxasEx);
        analiseArrecadacao.setOutrosEx(outrosEx);
        analiseArrecadacao.setCosipEx(cosipEx);
        analiseArrecadacao.setImpugnacaoEx(impugnacaoEx);
        analiseArrecadacao.setNaoTribEx(naoTribEx);
        analiseArrecadacao.setIptuDa(iptuDa);
        analiseArrecadacao.setIssDa(issDa);
        analiseArrecadacao.setItbiDa(itbiDa);
        analiseArrecadacao.setMelhoriaDa(melhoriaDa);
        analiseArrecadacao.setTaxasDa(taxasDa);
        analiseArrecadacao.setOutrosDa(outrosDa);
        analiseArrecadacao.setCosipDa(cosipDa);
        analiseArrecadacao.setImpugnacaoDa(impugnacaoDa);
        analiseArrecadacao.setNaoTribDa(naoTribDa);
        return analiseArrecadacao;
    }
}
