/*
 * Holds the inputs and computed results of an installment-plan simulation. `from` builds one by
 * merging a request (`paramSimulacao`) with a computed result (`parcelamentoDTO`): it sorts the
 * result's debts into three views, derives totals and discount sums from them, and then stamps an
 * HMAC-SHA256 hash over the Lombok `toString` output. The no-argument `setValor*` methods
 * recompute derived fields from the lists, so they must run after the lists are filled.
 * `verificaIntegridadeSimulacao` recomputes the hash later, so changes to any field that
 * `toString` prints can be detected.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import br.com.ralronex.fluent.dataset.DatasetRecord;
import br.com.ralronex.tributos.domain.parcelamento.ParamParcelamento;
import br.com.ralronex.tributos.domain.parcelamento.TipoParcelamento;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.validation.constraints.Min;
import javax.validation.constraints.NotEmpty;
import javax.validation.constraints.NotNull;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

import org.apache.commons.codec.digest.HmacAlgorithms;
import org.apache.commons.codec.digest.HmacUtils;

@Data
@ToString(onlyExplicitlyIncluded = true)
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
public class SimulacaoParcelamentoDTO implements DatasetRecord {

          private Integer entidade;
          private Long idParcelamento;
          @ToString.Include
          @EqualsAndHashCode.Include
          private Integer tipoCadastro;
          @ToString.Include
          @EqualsAndHashCode.Include
          private Long cadastroGeral;
          @ToString.Include
          @EqualsAndHashCode.Include
          @NotNull(message = "Informe o tipo do parcelamento")
          private TipoParcelamento tipo;
          /**
           * Defaults to the current year when the object is built; `from` overwrites it with the
           * result's value before hashing.
           */
          @ToString.Include
          @EqualsAndHashCode.Include
          private Integer anoContrato = LocalDate.now().getYear();
          private Long numeroContrato;
          @ToString.Include
          @EqualsAndHashCode.Include
          @NotNull(message = "Informe o parâmetro do parcelamento")
          private Long idParametroParcelamento;
          @ToString.Include
          @EqualsAndHashCode.Include
          private LocalDate dataParcelamento = LocalDate.now();
          @ToString.Include
          @EqualsAndHashCode.Include
          @NotNull(message = "Informe a data de correcao")
          private LocalDate dataCorrecao;
          /**
           * Printed by `toString`, so it is covered by the hash, but it is left out of
           * `equals`/`hashCode`.
           */
          @ToString.Include
          @Min(value = 1, message = "Informe um número de parcelas")
          private Integer numeroParcelas;
          @ToString.Include
          @EqualsAndHashCode.Include
          @NotNull(message = "Informe o parâmetro de entrada")
          private Long entrada;
          @NotNull(message = "Informe o requerente")
          private Long requerente;
          /**
           * Read through `getValorEntrada`, which rescales it to two decimals, so 10.5 and 10.50
           * give the same `toString` and hash.
           */
          @ToString.Include
          @EqualsAndHashCode.Include
          private BigDecimal valorEntrada = BigDecimal.ZERO;
          /**
           * In `from` this receives the result's entry value, while `valorEntrada` keeps the
           * request's value; only `valorEntrada` is hashed.
           */
          private BigDecimal valorEntradaTela = BigDecimal.ZERO;
          @ToString.Include
          @EqualsAndHashCode.Include
          private LocalDate dataEntrada = LocalDate.now();
          private Long anoProcesso;
          private Long numeroProcesso;
          private Integer anoProcessoPrazo;
          private Long numeroProcessoPrazo;
          private LocalDate dataProcessoPrazo;
          private LocalDate dataProcessoOrigem;
          private Long tipoDesconto;
          private BigDecimal percentualDesconto = BigDecimal.ZERO;
          private Boolean digitouDesconto;
          private Integer anoProcessoDesconto;
          private Long processoDesconto;
          private String observacao;
          private String observacaoUsuario;
          @ToString.Include
          @EqualsAndHashCode.Include
          @NotEmpty(message = "Informe ao menos um débito")
          private List<Long> debitos = new ArrayList<>();
          /**
           * The getter rescales to two decimals, so the hashed text always shows two decimal
           * places.
           */
          @ToString.Include
          @EqualsAndHashCode.Include
          @Min(value = 1, message = "Total selecionado não deve ser zero")
          private BigDecimal totalSelecionado = BigDecimal.ZERO;
          private BigDecimal valorDemaisParcelas = BigDecimal.ZERO;
          private BigDecimal valorTotal = BigDecimal.ZERO;
          private BigDecimal valorTotalAVista = BigDecimal.ZERO;
          private BigDecimal valorDescontos = BigDecimal.ZERO;
          private BigDecimal valorDescontoPrincipal = BigDecimal.ZERO;
          private BigDecimal valorDescontoJuros = BigDecimal.ZERO;
          private BigDecimal valorDescontoMulta = BigDecimal.ZERO;
          private BigDecimal valorDescontoCorrecao = BigDecimal.ZERO;
          private List<ParcelamentoDebitoDTO> debitosParcelamento = new ArrayList<>();
          private List<ParcelaParcelamentoDTO> debitosParcelaTributoParcelamento = new ArrayList<>();
          private List<ParcelamentoTributoDTO> debitosTributoParcelamento = new ArrayList<>();
          private Boolean concedeDescontoNoPagamento = Boolean.FALSE;
          /**
           * Uppercase hex HMAC-SHA256 of `toString()`, set at the end of `from`.
           */
          private String hash;
          private String tenant;
          private boolean executaMovimentacao = false;
          private String headerAtendimento;
          /**
           * `getPossuiDebitosEmExercicioEDa` computes its result from `debitosParcelamento`
           * instead of returning this field.
           */
          private Boolean possuiDebitosEmExercicioEDa = Boolean.FALSE;
          private Long contribuinte;
          private String processoSei;

          /**
           * The null checks come first, so the `> 0` comparisons never unbox a null. The result is
           * true only when year and number are positive and the date is present.
           */
          public Boolean hasProcessoPrazo() {
                    return Optional.ofNullable(this.anoProcessoPrazo).isPresent() && this.anoProcessoPrazo > 0 && Optional.ofNullable(this.dataProcessoPrazo).isPresent()
                                        && Optional.ofNullable(this.numeroProcessoPrazo).isPresent() && this.numeroProcessoPrazo > 0;
          }

          /**
           * Identity, dates, installment count and requester come from `parcelamentoDTO`;
           * parameter, entry choice, process data, discount inputs, notes and selected debts come
           * from `paramSimulacao`. `chaveIntegridade` is the HMAC key.
           */
          public static SimulacaoParcelamentoDTO from(AiseParcelamentoDTO parcelamentoDTO, SimulacaoParcelamentoDTO paramSimulacao, String chaveIntegridade) {
                    SimulacaoParcelamentoDTO simulacao = new SimulacaoParcelamentoDTO();
                    simulacao.setTipoCadastro(parcelamentoDTO.getTipoCadastro());
                    simulacao.setCadastroGeral(parcelamentoDTO.getCadastroGeral());
                    simulacao.setTipo(parcelamentoDTO.getTipo());
                    simulacao.setAnoContrato(parcelamentoDTO.getAnoContrato());
                    simulacao.setIdParametroParcelamento(paramSimulacao.getIdParametroParcelamento());
                    simulacao.setDataParcelamento(parcelamentoDTO.getDataParcelamento());
                    simulacao.setDataCorrecao(parcelamentoDTO.getDataCorrecao());
                    simulacao.setNumeroParcelas(parcelamentoDTO.getNumeroParcela());
                    simulacao.setEntrada(paramSimulacao.getEntrada());
                    simulacao.setRequerente(parcelamentoDTO.getRequerente());
                    simulacao.setValorEntrada(paramSimulacao.getValorEntrada());
                    simulacao.setValorEntradaTela(parcelamentoDTO.getValorEntrada());
                    simulacao.setDataEntrada(parcelamentoDTO.getDataEntrada());
                    simulacao.setAnoProcesso(paramSimulacao.getAnoProcesso());
                    simulacao.setNumeroProcesso(paramSimulacao.getNumeroProcesso());
                    simulacao.setAnoProcessoPrazo(paramSimulacao.getAnoProcessoPrazo());
                    simulacao.setNumeroProcessoPrazo(paramSimulacao.getNumeroProcessoPrazo());
                    simulacao.setDataProcessoPrazo(paramSimulacao.getDataProcessoPrazo());
                    simulacao.setDataProcessoOrigem(paramSimulacao.getDataProcessoOrigem());
                    simulacao.setPercentualDesconto(paramSimulacao.getPercentualDesconto());
                    simulacao.setDigitouDesconto(paramSimulacao.getDigitouDesconto());
                    simulacao.setAnoProcessoDesconto(paramSimulacao.getAnoProcessoDesconto());
                    simulacao.setProcessoDesconto(paramSimulacao.getProcessoDesconto());
                    simulacao.setObservacao(paramSimulacao.getObservacao());
                    simulacao.setObservacaoUsuario(paramSimulacao.getObservacaoUsuario());
                    // Copies the request's debt ids into this object's own list instead of sharing
                    // the request's list.
                    simulacao.getDebitos().addAll(paramSimulacao.getDebitos());
                    simulacao.setTotalSelecionado(paramSimulacao.getTotalSelecionado());

                    // When the result carries no debts, the three lists stay empty, so the totals
                    // below become zero.
                    Optional.ofNullable(parcelamentoDTO.getDebitos()).ifPresent(aiseDebitos -> {
                              simulacao.setDebitosParcelamento(ordenarPorDebitoParcelamento(aiseDebitos.stream()
                                                  .map(AiseDebitoParcelamentoDTO::toParcelamentoDebitoDTO)
                                                  .collect(Collectors.toList())));
                              // Grouping by tribute and by installment is delegated to
                              // `ParcelamentoHandler`, and each grouping is then sorted so that
                              // list positions are predictable.
                              simulacao.setDebitosTributoParcelamento(ordenarPorDebitoTributo(ParcelamentoHandler.agruparPorTributo(aiseDebitos)));
                              simulacao.setDebitosParcelaTributoParcelamento(ordenarPorDebitoParcelaTributo(ParcelamentoHandler.agruparPorParcela(aiseDebitos)));
                    });
                    // Must run after the installment list is set; it reads index 1 of that list,
                    // which is sorted by `parcela`.
                    simulacao.setValorDemaisParcelas();
                    simulacao.setValorTotal();

                    // Adds each debt's four discount amounts onto the zero defaults. For example,
                    // two debts with principal discounts 5.00 and 3.00 give 8.00.
                    Optional.ofNullable(parcelamentoDTO.getDebitos()).ifPresent(debitos -> debitos.forEach(debito -> {
                              simulacao.setValorDescontoPrincipal(simulacao.getValorDescontoPrincipal().add(debito.getValorDescontoPrincipal()));
                              simulacao.setValorDescontoMulta(simulacao.getValorDescontoMulta().add(debito.getValorDescontoMulta()));
                              simulacao.setValorDescontoJuros(simulacao.getValorDescontoJuros().add(debito.getValorDescontoJuros()));
                              simulacao.setValorDescontoCorrecao(simulacao.getValorDescontoCorrecao().add(debito.getValorDescontoCorrecao()));
                    }));
                    // Runs only after the loop, because it adds up the four accumulated sums.
                    simulacao.setValorDescontos();
                    // Hashing must come after every included field is set. `contribuinte` and
                    // `processoSei` are set afterwards, but `toString` does not print them, so
                    // they do not change the hash.
                    simulacao.setHash(new HmacUtils(HmacAlgorithms.HMAC_SHA_256, chaveIntegridade).hmacHex(simulacao.toString()).toUpperCase());
                    simulacao.setContribuinte(paramSimulacao.getContribuinte());
                    simulacao.setProcessoSei(paramSimulacao.getProcessoSei());
                    return simulacao;
          }

          /**
           * Returns false when no hash is stored. The comparison ignores case because the stored
           * hash was uppercased, while `hmacHex` returns lowercase. Any change to an included
           * field alters `toString` and fails the check.
           */
          public boolean verificaIntegridadeSimulacao(String chaveIntegridade) {
                    return Optional.ofNullable(this.hash).isPresent() && this.hash.equalsIgnoreCase(new HmacUtils(HmacAlgorithms.HMAC_SHA_256, chaveIntegridade).hmacHex(this.toString()));
          }

          /**
           * When the entry was typed, it is raised to at least the calculated entry. For example,
           * typed 50 with calculated 80 gives 80. A typed value at or above the calculated one is
           * instead raised to the minimum installment value: typed 120, calculated 80, minimum 150
           * gives 150. When the entry was not typed, it is replaced by the calculated value only
           * if `entradaValorIgual` is TRUE; otherwise it is left unchanged. A null
           * `digitouValorEntrada` throws on unboxing.
           */
          public void ajustarValorEntrada(Boolean digitouValorEntrada, ParamParcelamento parametroParcelamento, BigDecimal valorEntradaCalculado) {

                    if (digitouValorEntrada) {
                              if (this.getValorEntrada().compareTo(valorEntradaCalculado) < 0) {
                                        this.setValorEntrada(valorEntradaCalculado);    // Entrada calculada é maior que a digitada!
                              } else {
                                        this.setValorEntrada(this.getValorEntrada().max(parametroParcelamento.getValorMinimoParcela())); // Entrada informada é maior
                              }
                    } else {
                              if (Boolean.TRUE.equals(parametroParcelamento.getEntradaValorIgual())) {
                                        this.setValorEntrada(valorEntradaCalculado);
                              }
                    }


          }

          /**
           * Sorts by exercise, then registry type, registry, collection guide and sub-debt.
           * Natural-order keys must be non-null and comparable. Returns a new list and leaves the
           * input order untouched.
           */
          private static List<ParcelamentoDebitoDTO> ordenarPorDebitoParcelamento(List<ParcelamentoDebitoDTO> lista) {
                    Comparator<ParcelamentoDebitoDTO> comparator = Comparator.comparing(ParcelamentoDebitoDTO::getExercicio)
                                        .thenComparing(ParcelamentoDebitoDTO::getTipoCadastro)
                                        .thenComparing(ParcelamentoDebitoDTO::getCadastroGeral)
                                        .thenComparing(ParcelamentoDebitoDTO::getGuiaRecolhimento)
                                        .thenComparing(ParcelamentoDebitoDTO::getSubDivida);
                    return lista.stream()
                                        .sorted(comparator)
                                        .collect(Collectors.toList());
          }

          /**
           * Sorts by `receita` only; debts with equal receita keep their relative order, because
           * stream sorting of ordered streams is stable.
           */
          private static List<ParcelamentoTributoDTO> ordenarPorDebitoTributo(List<ParcelamentoTributoDTO> lista) {
                    Comparator<ParcelamentoTributoDTO> comparator = Comparator.comparing(ParcelamentoTributoDTO::getReceita);
                    return lista.stream()
                                        .sorted(comparator)
                                        .collect(Collectors.toList());
          }

          /**
           * Changes each element in place by sorting its inner `parcelaReceita` list by `receita`,
           * then returns a new outer list sorted by `parcela`.
           */
          private static List<ParcelaParcelamentoDTO> ordenarPorDebitoParcelaTributo(List<ParcelaParcelamentoDTO> lista) {

                    lista.forEach(tributos -> tributos.setParcelaReceita(ordenarPorDebitoTributo(tributos.getParcelaReceita())));
                    Comparator<ParcelaParcelamentoDTO> comparator = Comparator.comparing(ParcelaParcelamentoDTO::getParcela);

                    return lista.stream()
                                        .sorted(comparator)
                                        .collect(Collectors.toList());
          }

          /**
           * Uses the total of the second installment, or zero when there are fewer than two. For
           * installments [1: 150, 2: 100, 3: 100], this gives 100.
           */
          public void setValorDemaisParcelas() {
                    this.valorDemaisParcelas = this.getDebitosParcelaTributoParcelamento().size() > 1
                                        ? this.getDebitosParcelaTributoParcelamento().get(1).getValorTotal()
                                        : BigDecimal.ZERO;
          }

          /**
           * Sums every installment's total; an empty list gives zero.
           */
          public void setValorTotal() {
                    this.valorTotal = this.getDebitosParcelaTributoParcelamento().stream()
                                        .map(ParcelaParcelamentoDTO::getValorTotal)
                                        .reduce(BigDecimal.ZERO, BigDecimal::add);
          }

          /**
           * Adds the principal, fine, interest and correction discount sums into one figure.
           */
          public void setValorDescontos() {
                    this.valorDescontos = this.getValorDescontoPrincipal().add(this.getValorDescontoMulta()).add(this.getValorDescontoJuros())
                                        .add(this.getValorDescontoCorrecao());
          }

          /**
           * `from` does not call this, so `valorTotalAVista` stays zero unless a caller invokes
           * it.
           */
          public void setValorTotalAvista() {
                    this.valorTotalAVista = this.getDebitosParcelaTributoParcelamento().stream()
                                        .map(ParcelaParcelamentoDTO::getValorAVista)
                                        .reduce(BigDecimal.ZERO, BigDecimal::add);

          }

          /**
           * Rescales on every read with banker's rounding: 10.125 becomes 10.12 and 10.135 becomes
           * 10.14. Throws if the field was set to null.
           */
          public BigDecimal getTotalSelecionado() {
                    return this.totalSelecionado.setScale(2, RoundingMode.HALF_EVEN);
          }

          /**
           * Same two-decimal HALF_EVEN rescaling as `getTotalSelecionado`; `ajustarValorEntrada`
           * therefore compares and stores rescaled values.
           */
          public BigDecimal getValorEntrada() {
                    return this.valorEntrada.setScale(2, RoundingMode.HALF_EVEN);
          }

          /**
           * Builds a slash-joined key from hash, registry type, registry and plan date, such as
           * `<hash>/1/42/<ISO date>`. Null parts print as `null`.
           */
          public static String getChaveParcelamentoAssincrono(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO) {
                    return String.format("%s/%s/%s/%s", simulacaoParcelamentoDTO.getHash(),
                                        simulacaoParcelamentoDTO.getTipoCadastro(),
                                        simulacaoParcelamentoDTO.getCadastroGeral(),
                                        simulacaoParcelamentoDTO.getDataParcelamento());
          }

          /**
           * An empty debt list gives false. The inner scan runs again for each debt flagged TRUE,
           * and a null flag on any debt it reaches throws.
           */
          public Boolean getPossuiDebitosEmExercicioEDa() {
                    /*
                     * True quando há ao mesmo tempo débitos inscritos em dívida ativa e débitos não inscritos
                     **/
                    return getDebitosParcelamento().stream().anyMatch(dbt -> dbt.getPossuiInscricaoEmDa().equals(Boolean.TRUE) &&
                                        getDebitosParcelamento().stream().anyMatch(dbt2 -> dbt2.getPossuiInscricaoEmDa().equals(Boolean.FALSE)));
          }
}
