/*
 * Static helpers that turn a list of installment debts, each holding per-installment revenue
 * lines, into summary DTOs. The lines can be grouped by installment number across all debts, by
 * installment within each debt, by revenue code within each debt, or by revenue code overall. Each
 * group's BigDecimal amounts are summed from zero. The revenue-code totals go through
 * somarPorTributo and the reducer somandoValor, which updates its accumulator in place. Groups
 * come from Collectors.groupingBy, so output order follows that map's iteration, not the input
 * order.
 */
package br.com.ralronex.tributos.dto.parcelamento;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collector;
import java.util.stream.Collectors;

public final class ParcelamentoHandler {

  /**
   * Private so the class, which has only static methods, cannot be instantiated.
   */
  private ParcelamentoHandler() {
  }

  public static List<ParcelaParcelamentoDTO> agruparPorParcela(
      List<AiseDebitoParcelamentoDTO> debitos) {
    List<ParcelaParcelamentoDTO> list = new ArrayList<>();
    // Lines from every debt are pooled before grouping, so the same installment number in
    // different debts merges into one DTO. For example, debt A installment 1 with valor 10 and
    // debt B installment 1 with valor 5 give one DTO with valor 15.
    Map<Long, List<AiseParcelaReceitaParcelamentoDTO>> listParcelaReceita = debitos.stream()
        .map(AiseDebitoParcelamentoDTO::getParcelaReceita)
        .flatMap(Collection::stream)
        .collect(Collectors.groupingBy(AiseParcelaReceitaParcelamentoDTO::getParcela));

    listParcelaReceita.forEach((parcela, lista) -> {
      // groupingBy only creates groups for keys that occur, so every group is non-empty and get()
      // succeeds. The first line of the group decides which debt supplies idDebito and the
      // discount fields.
      AiseParcelaReceitaParcelamentoDTO debitoParcela = lista.stream().findFirst().get();
      // Needs a debt in the input whose idDebito equals the first line's; otherwise get() throws
      // NoSuchElementException.
      AiseDebitoParcelamentoDTO debito = debitos.stream()
          .filter(d -> d.getIdDebito().equals(debitoParcela.getIdDebito())).findFirst().get();
      ParcelaParcelamentoDTO parcelaParcelamentoDTO = new ParcelaParcelamentoDTO();
      Optional<AiseParcelaReceitaParcelamentoDTO> parcelaReceita = lista.stream().findFirst();
      parcelaParcelamentoDTO.setParcela(parcela);

      parcelaParcelamentoDTO
          .setDataVencimento(
              parcelaReceita.map(AiseParcelaReceitaParcelamentoDTO::getDataVencimento)
                  .orElse(null));

      // Each sum starts at BigDecimal.ZERO and adds every line in the group; a null amount on any
      // line makes add throw.
      parcelaParcelamentoDTO.setValor(lista.stream()
          .map(AiseParcelaReceitaParcelamentoDTO::getValor)
          .reduce(BigDecimal.ZERO, BigDecimal::add));

      parcelaParcelamentoDTO.setValorJuros(lista.stream()
          .map(AiseParcelaReceitaParcelamentoDTO::getValorJuros)
          .reduce(BigDecimal.ZERO, BigDecimal::add));

      parcelaParcelamentoDTO.setValorMulta(lista.stream()
          .map(AiseParcelaReceitaParcelamentoDTO::getValorMulta)
          .reduce(BigDecimal.ZERO, BigDecimal::add));

      parcelaParcelamentoDTO.setValorCorrecao(lista.stream()
          .map(AiseParcelaReceitaParcelamentoDTO::getValorCorrecao)
          .reduce(BigDecimal.ZERO, BigDecimal::add));

      // valorAVista is summed only in this grouping; the per-debt and per-revenue groupings leave
      // it unset.
      parcelaParcelamentoDTO.setValorAVista(lista.stream()
          .map(AiseParcelaReceitaParcelamentoDTO::getValorAVista)
          .reduce(BigDecimal.ZERO, BigDecimal::add));

      parcelaParcelamentoDTO.setValorDesconto(lista.stream()
          .map(AiseParcelaReceitaParcelamentoDTO::getValorDesconto)
          .reduce(BigDecimal.ZERO, BigDecimal::add));

      //Somando Tributos
      parcelaParcelamentoDTO.setParcelaReceita(somarPorTributo(lista));

      parcelaParcelamentoDTO.setIdDebito(debitoParcela.getIdDebito());

      //Setando valores Desconto
      parcelaParcelamentoDTO.setValorDescontoParcelamento(debito.getValorDescontoParcelamento());
      parcelaParcelamentoDTO
          .setValorDescontoJurosParcelamento(debito.getValorDescontoJurosParcelamento());
      parcelaParcelamentoDTO
          .setValorDescontoMultaParcelamento(debito.getValorDescontoMultaParcelamento());
      parcelaParcelamentoDTO.setValorDescontoJurosFinanciamentoParcelamento(
          debito.getValorDescontoJurosFinanciamentoParcelamento());

      list.add(parcelaParcelamentoDTO);
    });
    return list;
  }

  public static List<ParcelaParcelamentoDTO> agruparPorDebitoParcela(
      List<AiseDebitoParcelamentoDTO> debitos) {
    List<ParcelaParcelamentoDTO> list = new ArrayList<>();

    // Grouping is done inside each debt, so equal installment numbers in different debts stay
    // separate DTOs. Each DTO is tagged with the debt's exercicio, subDivida and its
    // guiaRecolhimento as divida.
    debitos.stream().forEach(d -> {
      Map<Long, List<AiseParcelaReceitaParcelamentoDTO>> listParcelaReceita = d.getParcelaReceita()
          .stream()
          .collect(Collectors.groupingBy(AiseParcelaReceitaParcelamentoDTO::getParcela));

      listParcelaReceita.forEach((parcela, lista) -> {
        ParcelaParcelamentoDTO parcelaParcelamentoDTO = new ParcelaParcelamentoDTO();
        Optional<AiseParcelaReceitaParcelamentoDTO> parcelaReceita = lista.stream().findFirst();

        parcelaParcelamentoDTO.setExercicio(d.getExercicio());
        parcelaParcelamentoDTO.setDivida(d.getGuiaRecolhimento());
        parcelaParcelamentoDTO.setSubDivida(d.getSubDivida());
        parcelaParcelamentoDTO.setParcela(parcela);

        parcelaParcelamentoDTO
            .setDataVencimento(
                parcelaReceita.map(AiseParcelaReceitaParcelamentoDTO::getDataVencimento)
                    .orElse(null));

        parcelaParcelamentoDTO.setValor(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValor)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        parcelaParcelamentoDTO.setValorJuros(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValorJuros)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        parcelaParcelamentoDTO.setValorMulta(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValorMulta)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        parcelaParcelamentoDTO.setValorCorrecao(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValorCorrecao)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        parcelaParcelamentoDTO.setValorDesconto(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValorDesconto)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        list.add(parcelaParcelamentoDTO);
      });
    });

    return list;
  }

  public static List<TributoParcelamentoDTO> agruparPorDebitoTributo(
      List<AiseDebitoParcelamentoDTO> debitos) {
    List<TributoParcelamentoDTO> list = new ArrayList<>();

    debitos.stream().forEach(d -> {
      // Groups one debt's lines by the receita string. The description is taken from the group's
      // first line, and the amounts are summed per revenue within that debt only.
      Map<String, List<AiseParcelaReceitaParcelamentoDTO>> listParcelaTributo = d.getParcelaReceita()
          .stream()
          .collect(Collectors.groupingBy(AiseParcelaReceitaParcelamentoDTO::getReceita));

      listParcelaTributo.forEach((tributo, lista) -> {
        TributoParcelamentoDTO tributoParcelamentoDTO = new TributoParcelamentoDTO();

        tributoParcelamentoDTO.setExercicio(d.getExercicio());
        tributoParcelamentoDTO.setDivida(d.getGuiaRecolhimento());
        tributoParcelamentoDTO.setSubDivida(d.getSubDivida());
        tributoParcelamentoDTO.setTributo(tributo);
        tributoParcelamentoDTO
            .setTributoDescricao(lista.stream().findFirst().get().getReceitaDescricao());

        tributoParcelamentoDTO.setValor(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValor)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        tributoParcelamentoDTO.setValorJuros(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValorJuros)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        tributoParcelamentoDTO.setValorMulta(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValorMulta)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        tributoParcelamentoDTO.setValorCorrecao(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValorCorrecao)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        tributoParcelamentoDTO.setValorDesconto(lista.stream()
            .map(AiseParcelaReceitaParcelamentoDTO::getValorDesconto)
            .reduce(BigDecimal.ZERO, BigDecimal::add));

        list.add(tributoParcelamentoDTO);
      });

    });
    return list;
  }


  /**
   * Converts each line with ParcelamentoTributoDTO.from, groups by receita and reduces each group
   * with somandoValor. Optional::get succeeds because no group is empty; an empty input gives an
   * empty list.
   */
  private static List<ParcelamentoTributoDTO> somarPorTributo(
      List<AiseParcelaReceitaParcelamentoDTO> tributosAise) {
    return tributosAise.stream()
        .map(ParcelamentoTributoDTO::from)
        .collect(Collectors.groupingBy(ParcelamentoTributoDTO::getReceita, somandoValor()))
        .values()
        .stream()
        .map(Optional::get)
        .collect(Collectors.toList());
  }

  /**
   * Flattens the lines of all debts first, so one revenue code appearing in several debts ends up
   * as a single summed entry.
   */
  public static List<ParcelamentoTributoDTO> agruparPorTributo(
      List<AiseDebitoParcelamentoDTO> debitos) {
    return somarPorTributo(debitos.stream()
        .map(AiseDebitoParcelamentoDTO::getParcelaReceita)
        .flatMap(Collection::stream)
        .collect(Collectors.toList()));
  }

  private static Collector<ParcelamentoTributoDTO, ?, Optional<ParcelamentoTributoDTO>> somandoValor() {
    // reducing without an identity uses the group's first DTO as the accumulator and mutates it.
    // For example, DTOs with valor 10 and 5 return the first one with valor 15. Only the five
    // listed amounts are added; other fields keep the first element's values.
    return Collectors.reducing((accum, element) -> {
      accum.setValor(accum.getValor().add(element.getValor()));
      accum.setValorCorrecao(accum.getValorCorrecao().add(element.getValorCorrecao()));
      accum.setValorDesconto(accum.getValorDesconto().add(element.getValorDesconto()));
      accum.setValorMulta(accum.getValorMulta().add(element.getValorMulta()));
      accum.setValorJuros(accum.getValorJuros().add(element.getValorJuros()));
      return accum;
    });
  }

}
