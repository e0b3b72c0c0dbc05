/*
 * Checks the surcharge calculation against one rol's stored figures, run under the applicationtest
 * profile with a rol id and a reference date. It loads the rol's debt records and builds one
 * AcrescimoDTO per record, in the same order. It then recalculates each DTO in parallel and
 * compares the result with the stored updated value, correction, fine and interest. Mismatches are
 * logged as errors and counted, progress is logged each percent, and the elapsed time and totals
 * are logged at the end.
 */
package br.com.ralronex.tributos;

import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.RolDividaTributoDTO;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.repository.RolCustomRepository;
import br.com.ralronex.tributos.service.FormaPagamentoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.lang3.time.StopWatch;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Componentes para testes de simulação/efetivação do cálculo de acréscimos. Execute com:
 *
 * <pre>
 * --calculo.acrescimo.idrol=? --calculo.acrescimo.data-referencia=?
 * </pre>
 *
 */
@Component
@Profile("applicationtest")
public class CalculoAcrescimoRolComponent implements ApplicationRunner {

  /**
   * Classe para representar erro/incosistência de cálculo de acréscimos
   */
  public static class CalculoAcrescimoRolException extends RuntimeException {

    /**
     * Carries only a message; the parallel loop builds it from the failing exception's message.
     */
    public CalculoAcrescimoRolException(String message) {
      super(message);
    }

  }

  private static final Logger LOG = LoggerFactory
      .getLogger(CalculoAcrescimoRolComponent.class);

  /**
   * "OK" right-aligned to 24 characters, the same width as a VALORES_STRING result (10 + 4 for "
   * <> " + 10), so the log columns line up.
   */
  private static final String OK_STRING = String.format("%24s", "OK");
  private static final String VALORES_STRING = "%10.2f <> %10.2f";

  private final CalculoAcrescimoService calculoAcrescimoService;
  private final FormaPagamentoService formaPagamentoService;
  private final RolCustomRepository rolCustomRepository;

  @Autowired
  public CalculoAcrescimoRolComponent(
      CalculoAcrescimoService calculoAcrescimoService,
      FormaPagamentoService formaPagamentoService,
      RolCustomRepository rolCustomRepository) {
    this.calculoAcrescimoService = calculoAcrescimoService;
    this.formaPagamentoService = formaPagamentoService;
    this.rolCustomRepository = rolCustomRepository;
  }

  /**
   * Records and DTOs are paired by list index, which works because getListaAcrescimoDTO returns
   * one DTO per record in the same order.
   */
  public void testaCalculaAcrescimos(Long idRol, LocalDate dataReferencia) {
    // The id of the returned payment form is written into every DTO.
    FormaPagamento formaPagamento = formaPagamentoService
        .findFormaPagamentoPadrao(Optional.empty());

    LOG.info("Carregando ROL");
    List<RolDividaTributoDTO> listaRol = rolCustomRepository
        .findRolDividaTributo(idRol);

    LOG.info("Criando lista de acrescimos");
    List<AcrescimoDTO> listaAcrescimos = getListaAcrescimoDTO(dataReferencia,
        formaPagamento, listaRol);

    LOG.info("Carregando parâmetros de cálculo");
    // Loaded once, before the loop, and passed to every calculation call.
    ListasNecessariasCalculaAcrescimoDTO
        listasNecessarias = calculoAcrescimoService
            .createNecessariasCalculaAcrescimoBatch();

    List<Pair<RolDividaTributoDTO, AcrescimoDTO>> listaRolAcrescimos = new ArrayList<>();

    for (int i = 0; i < listaRol.size(); i++) {
      listaRolAcrescimos
          .add(ImmutablePair.of(listaRol.get(i), listaAcrescimos.get(i)));
    }

    // Integer division: with 250 items this is 2, so a percentage is logged at every second
    // processed item; below 100 items it is 0 and the guard in the loop skips progress logging,
    // which also avoids a modulo by zero.
    int umPorcento = listaRolAcrescimos.size() / 100;

    StopWatch stopWatch = StopWatch.createStarted();
    // Atomic counters because the lambda runs on several threads at once.
    AtomicLong contador = new AtomicLong(0);
    AtomicLong inconsistencias = new AtomicLong(0);

    try {
      // Items are processed concurrently and in no fixed order, so the counter gives completion
      // order, not list position.
      listaRolAcrescimos.parallelStream().forEach(pair -> {
        AcrescimoDTO registroAcrescimo = pair.getRight();
        RolDividaTributoDTO registroRol = pair.getLeft();
        calculoAcrescimoService
            .calculaAcrescimos(registroAcrescimo, Optional.ofNullable(listasNecessarias));
        // This number is the index shown in any mismatch log line.
        Long processados = contador.incrementAndGet();
        if (comparaValores(processados, registroAcrescimo, registroRol)) {
          inconsistencias.incrementAndGet();
        }
        if (umPorcento > 0 && processados % umPorcento == 0) {
          LOG.info("{}%", processados / umPorcento);
        }
      });
    } catch (RuntimeException re) {
      // Any RuntimeException from a worker ends the run here, so the elapsed time and totals are
      // not logged.
      throw new CalculoAcrescimoRolException(re.getMessage());
    }

    stopWatch.stop();
    LOG.info("Tempo gasto: {} ", stopWatch);
    LOG.info("* Total de items: {}", listaRolAcrescimos.size());
    LOG.info("* Total de inconsistências: {}", inconsistencias.get());
  }

  /**
   * Returns TRUE when any of the four figures differs. rol holds the stored values and dto the
   * freshly calculated ones. Each field keeps OK_STRING unless compareTo is nonzero, in which case
   * it becomes "stored <> calculated", for example "    105.30 <>     104.90".
   */
  private Boolean comparaValores(Long index, AcrescimoDTO dto,
      RolDividaTributoDTO rol) {
    String textValor = OK_STRING;
    String textValorJuros = OK_STRING;
    String textValorMulta = OK_STRING;
    String textValorCorrecao = OK_STRING;

    if (rol.getValorAtualizado()
        .compareTo(dto.getValor()) != 0) {
      textValor = String.format(VALORES_STRING, rol.getValorAtualizado(),
          dto.getValor());
    }
    if (rol.getValorJuros()
        .compareTo(dto.getValorJuros()) != 0) {
      textValorJuros = String
          .format(VALORES_STRING, rol.getValorJuros(), dto.getValorJuros());
    }
    if (rol.getValorMulta()
        .compareTo(dto.getValorMulta()) != 0) {
      textValorMulta = String
          .format(VALORES_STRING, rol.getValorMulta(), dto.getValorMulta());
    }
    if (rol.getValorCorrecao()
        .compareTo(dto.getValorCorrecao()) != 0) {
      textValorCorrecao = String.format(VALORES_STRING, rol.getValorCorrecao(),
          dto.getValorCorrecao());
    }

    // All four equal: nothing is logged and the item is not counted as an inconsistency.
    if (textValor.equals(OK_STRING) && textValorJuros.equals(OK_STRING) &&
        textValorMulta.equals(OK_STRING) && textValorCorrecao
        .equals(OK_STRING)) {
      return Boolean.FALSE;
    }

    // Fields are printed in a different order from the checks: value, correction, fine, interest.
    String info = String.format(
        "[%7d][idDebito:%10d, parcela:%3d, tributo:%3s] valor:%s - valorCorrecao:%s - valorMulta:%s - valorJuros:%s",
        index, rol.getIdDebito(), rol.getParcela(), rol.getTributo(),
        textValor, textValorCorrecao, textValorMulta, textValorJuros);

    LOG.error(info);

    return Boolean.TRUE;
  }

  /**
   * Builds the calculation input for each record. Reference date and payment form are the same for
   * all. valor is taken from rol.getValor, while the comparison checks against
   * rol.getValorAtualizado.
   */
  private List<AcrescimoDTO> getListaAcrescimoDTO(LocalDate dataReferencia,
      FormaPagamento formaPagamento, List<RolDividaTributoDTO> listaRol) {
    List<AcrescimoDTO> result = new ArrayList<>();

    listaRol.forEach(rol -> {
      AcrescimoDTO dto = new AcrescimoDTO();
      dto.setEntidade(rol.getEntidade());
      dto.setExercicio(rol.getExercicio());
      dto.setDataReferencia(dataReferencia);
      dto.setDataLancamento(rol.getDataLancamento());
      dto.setDataVencimento(rol.getDataVencimento());
      dto.setFormaCorrecao(rol.getFormaCorrecao());
      dto.setFormaPagamento(formaPagamento.getId());
      // intValue is called directly, so a null situacaoLegal throws NullPointerException.
      dto.setSituacaoLegal(SituacaoLegal.fromValue(rol.getSituacaoLegal()
          .intValue()));
      dto.setParcelado(rol.getParcelado());
      dto.setTributo(rol.getTributo());
      DividaDTO dividaDTO = new DividaDTO();
      dividaDTO.setDivida(rol.getDivida());
      dto.setDivida(dividaDTO);
      dto.setValor(rol.getValor());
      result.add(dto);
    });

    return result;
  }

  public void run(ApplicationArguments args) {
    // getOptionValues returns null for an absent option and an empty list for an option given
    // without a value; both cases yield null here, and only the first value is used.
    String idRolString = Optional.ofNullable(args.getOptionValues("calculo.acrescimo.idrol"))
        .filter(v -> !v.isEmpty()).map(v -> v.get(0)).orElse(null);
    String dataReferenciaString = Optional.ofNullable(args
        .getOptionValues("calculo.acrescimo.data-referencia"))
        .filter(v -> !v.isEmpty()).map(v -> v.get(0)).orElse(null);

    // If either argument is missing or empty, the runner does nothing and logs nothing.
    if (Objects.nonNull(idRolString) && Objects.nonNull(dataReferenciaString) &&
        !idRolString.isEmpty() && !dataReferenciaString.isEmpty()) {
      Long idRol = Long.valueOf(idRolString);
      // Expects ISO year-month-day text; other formats throw DateTimeParseException, just as a
      // non-numeric id throws NumberFormatException.
      LocalDate dataReferencia = LocalDate.parse(dataReferenciaString);

      LOG.info("Iniciando testes do Calculo de Acrescimos...");
      LOG.info("* idRol: {}", idRolString);
      LOG.info("* dataReferência: {}", dataReferenciaString);

      testaCalculaAcrescimos(idRol, dataReferencia);
      LOG.info("Finalizado testes do CalculaAcrescimos.");
    }
  }

}
