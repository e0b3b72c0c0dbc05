/*
 * Builds a flat view of a taxpayer credit from its entity, copying its identifiers, batch, payment
 * slip, bank account and reversal data as plain values. It sums every item's amounts into the
 * totals and keeps the items in two forms: porTributos has one entry per entity item, and
 * porParcelas has one merged entry per installment. The static from method is the only builder
 * here. It must fill porTributos before grouping it, because porParcelas is derived from that
 * list.
 */
package br.com.ralronex.tributos.dto;

import br.com.ralronex.tributos.domain.CreditoContribuinte;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NoArgsConstructor;

import static java.util.Objects.nonNull;
import static java.util.stream.Collectors.groupingBy;

/**
 * Lombok generates the accessors, equals, hashCode and toString, and the no-argument constructor
 * is what from uses to start an empty instance.
 */
@Data
@NoArgsConstructor
public class CreditoContribuinteDTO {

    private Long entidade;
    private Long exercicio;
    private Long creditoContribuinte;

    private Long exercicioLote;
    private Long lote;
    private Long sequenciaLote;

    private Long idBoleto;
    private Long boleto;
    private Long exercicioBoleto;

    private String conta;
    private String agencia;
    private Long banco;
    private String descricaoBanco;

    private LocalDate dataMovimento;
    private LocalDate dataPagamento;
    private LocalDate dataCredito;
    private LocalDate dataLote;
    private LocalDate dataEstorno;

    private String usuario;
    private String usuarioEstorno;
    private String motivoDeducaoEstorno;

    /**
     * Every amount starts at BigDecimal.ZERO, so from can add item values to it directly, and an
     * entity with no items leaves all totals at zero.
     */
    private BigDecimal valorPrincipal = BigDecimal.ZERO;
    private BigDecimal valorCorrecao = BigDecimal.ZERO;
    private BigDecimal valorJuros = BigDecimal.ZERO;
    private BigDecimal valorMulta = BigDecimal.ZERO;
    private BigDecimal valorDesconto = BigDecimal.ZERO;
    private BigDecimal valorLancado = BigDecimal.ZERO;

    private BigDecimal valorDevolvido = BigDecimal.ZERO;
    private BigDecimal valorEstornado = BigDecimal.ZERO;

    /**
     * Both lists start empty rather than null, so an entity without items yields two empty lists
     * instead of missing ones.
     */
    private List<CreditoContribuinteItemDTO> porParcelas = new ArrayList<>();
    private List<CreditoContribuinteItemDTO> porTributos = new ArrayList<>();

    private List<DevolucaoCreditoDTO> devolucoes = new ArrayList<>();

    /**
     * The entity's id, lote, boleto and contaBancaria are read without null checks, so they must
     * be present. Only the agency and the reversal data are checked before use.
     */
    public static CreditoContribuinteDTO from(final CreditoContribuinte entity) {

        CreditoContribuinteDTO creditoContribuinteDTO = new CreditoContribuinteDTO();

        creditoContribuinteDTO.entidade = entity.getId().getEntidade();
        creditoContribuinteDTO.exercicio = entity.getId().getExercicio();
        creditoContribuinteDTO.creditoContribuinte = entity.getId().getCreditoContribuinte();

        creditoContribuinteDTO.exercicioLote = entity.getLote().getId().getExercicio();
        creditoContribuinteDTO.lote = entity.getLote().getId().getLote();
        creditoContribuinteDTO.sequenciaLote = entity.getSequenciaArquivo();
        creditoContribuinteDTO.dataLote = entity.getLote().getDataLote();

        creditoContribuinteDTO.idBoleto = entity.getBoleto().getId();
        creditoContribuinteDTO.boleto = entity.getBoleto().getBloqueto();
        creditoContribuinteDTO.exercicioBoleto = entity.getBoleto().getExercicioBloqueto();

        creditoContribuinteDTO.conta = entity.getContaBancaria().getConta();

        // When the account has no agency, agencia, banco and descricaoBanco stay null. Once an
        // agency exists, its banco is read without a check.
        if (nonNull(entity.getContaBancaria().getAgencia())) {
            creditoContribuinteDTO.agencia = entity.getContaBancaria().getAgencia().getAgencia();
            creditoContribuinteDTO.banco = entity.getContaBancaria().getAgencia().getBanco().getId();
            creditoContribuinteDTO.descricaoBanco = entity.getContaBancaria().getAgencia().getBanco().getDescricao();
        }

        creditoContribuinteDTO.dataMovimento = entity.getDataMovimento();
        creditoContribuinteDTO.dataPagamento = entity.getDataPagamento();
        creditoContribuinteDTO.dataCredito = entity.getDataMovimento();

        creditoContribuinteDTO.usuario = entity.getUsuario();

        // The reversal user and reason are copied only for a reversed credit, that is, one with
        // dataEstorno set. Within that, the reason text is copied only when a reason object
        // exists.
        if (nonNull(entity.getDataEstorno())) {
            creditoContribuinteDTO.dataEstorno = entity.getDataEstorno();
            creditoContribuinteDTO.usuarioEstorno = entity.getUsuarioEstorno();

            if (nonNull(entity.getMotivoDeducaoEstorno())) {
                creditoContribuinteDTO.motivoDeducaoEstorno = entity.getMotivoDeducaoEstorno().getDescricao();
            }
        }

        // Each entity item is converted exactly once, and that same DTO feeds both the totals and
        // porTributos. For example, two items with principal 100.00 and 50.00 give valorPrincipal
        // 150.00.
        entity.getItens().forEach(creditoContribuinteItem -> {

            CreditoContribuinteItemDTO itemDTO = CreditoContribuinteItemDTO.from(creditoContribuinteItem);

            creditoContribuinteDTO.valorPrincipal = creditoContribuinteDTO.valorPrincipal.add(itemDTO.getValorPrincipal());
            creditoContribuinteDTO.valorCorrecao = creditoContribuinteDTO.valorCorrecao.add(itemDTO.getValorCorrecao());
            creditoContribuinteDTO.valorJuros = creditoContribuinteDTO.valorJuros.add(itemDTO.getValorJuros());
            creditoContribuinteDTO.valorMulta = creditoContribuinteDTO.valorMulta.add(itemDTO.getValorMulta());
            creditoContribuinteDTO.valorDesconto = creditoContribuinteDTO.valorDesconto.add(itemDTO.getValorDesconto());
            creditoContribuinteDTO.valorLancado = creditoContribuinteDTO.valorLancado.add(itemDTO.getValorLancado());

            creditoContribuinteDTO.valorDevolvido = creditoContribuinteDTO.valorDevolvido.add(itemDTO.getValorDevolvido());
            creditoContribuinteDTO.valorEstornado = creditoContribuinteDTO.valorEstornado.add(itemDTO.getValorEstornado());

            creditoContribuinteDTO.porTributos.add(itemDTO);

        });

        // The key is built from tipoCadastro, cadastroGeral, divida, subDivida and parcela.
        // Exercicio is not part of it, so items that differ only in exercicio fall into the same
        // group. groupingBy uses a hash map, so the groups are not guaranteed to come out in
        // porTributos order.
        Map<DebitoParcelaId, List<CreditoContribuinteItemDTO>> agrupadosPorParcela = creditoContribuinteDTO.porTributos.stream().collect(groupingBy(cancelamentoDebitoParcelaDTO -> DebitoParcelaId.builder()
                .tipoCadastro(cancelamentoDebitoParcelaDTO.getTipoCadastro())
                .cadastroGeral(cancelamentoDebitoParcelaDTO.getCadastroGeral())
                .divida(cancelamentoDebitoParcelaDTO.getDivida())
                .subDivida(cancelamentoDebitoParcelaDTO.getSubDivida())
                .parcela(cancelamentoDebitoParcelaDTO.getParcela())
                .build()));

        agrupadosPorParcela.values().forEach(itensAgrupadosPorParcela -> {

            // The reduce starts from a new empty item and changes it in place, which works because
            // this stream is sequential. Each group gets its own accumulator, so the DTOs in
            // porTributos are left unchanged. The identifying fields are overwritten by each item,
            // so the last item's exercicio is the one kept. Two items of parcela 1 with juros 2.00
            // and 3.00 become one entry with juros 5.00.
            CreditoContribuinteItemDTO itemAgrupado = itensAgrupadosPorParcela.stream()
                    .reduce(new CreditoContribuinteItemDTO(), (acc, current) -> {
                        acc.setTipoCadastro(current.getTipoCadastro());
                        acc.setCadastroGeral(current.getCadastroGeral());
                        acc.setExercicio(current.getExercicio());
                        acc.setDivida(current.getDivida());
                        acc.setSubDivida(current.getSubDivida());
                        acc.setParcela(current.getParcela());
                        acc.setValorPrincipal(acc.getValorPrincipal().add(current.getValorPrincipal()));
                        acc.setValorCorrecao(acc.getValorCorrecao().add(current.getValorCorrecao()));
                        acc.setValorJuros(acc.getValorJuros().add(current.getValorJuros()));
                        acc.setValorMulta(acc.getValorMulta().add(current.getValorMulta()));
                        acc.setValorDesconto(acc.getValorDesconto().add(current.getValorDesconto()));
                        acc.setValorLancado(acc.getValorLancado().add(current.getValorLancado()));
                        acc.setValorDevolvido(acc.getValorDevolvido().add(current.getValorDevolvido()));
                        acc.setValorEstornado(acc.getValorEstornado().add(current.getValorEstornado()));
                        return acc;
                    });

            // porParcelas follows the map's iteration order, so its order can differ from
            // porTributos.
            creditoContribuinteDTO.porParcelas.add(itemAgrupado);

        });

        return creditoContribuinteDTO;

    }

}
