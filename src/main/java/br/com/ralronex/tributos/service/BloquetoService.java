/*
 * Spring service that looks up boletos (Bloqueto) through BoletoRepository and works out the
 * increments owed on each of a boleto's debits. Single-boleto lookups are scoped either by an
 * explicit entity and exercise or by the main entity from EntidadeRepository and the current
 * exercise. A free-text search term is stripped of whitespace and, by its shape, sent to one of
 * four paths: Fintel, number/year, nosso número, or bar code/linha digitável. For each
 * BoletoDebito, calcularAcrescimos either builds an AcrescimoDTO and hands it to
 * CalculoAcrescimoService, or copies the stored principal, interest, fine and correction into the
 * increment fields.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.enumerable.common.SimNao;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoDebitoID;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Entidade;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.SituacaoParcela;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.acrescimo.FormaCalculo;
import br.com.ralronex.tributos.domain.acrescimo.IndiceComposto;
import br.com.ralronex.tributos.dto.BoletoDTO;
import br.com.ralronex.tributos.dto.BoletoResumoDTO;
import br.com.ralronex.tributos.dto.ClassificacaoTributo;
import br.com.ralronex.tributos.dto.DividaDTO;
import br.com.ralronex.tributos.dto.FiltroBoletoDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.dto.ValueBlockDashDTO;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.integracaoboleto.itau.CodigoBarrasQrCodePixItauDTO;
import br.com.ralronex.tributos.dto.pagamento.BloquetoCalculoCarneDTO;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.repository.EntidadeRepository;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.correcao.CalculoCorrecaoUtils;
import br.com.ralronex.tributos.service.integracaofintel.ConsultaBoletoFintelService;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Pattern;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@AllArgsConstructor
public class BloquetoService extends ReadOnlyService<Bloqueto, Long> {
    /**
     * Length cut-off for a numeric search term: up to 17 digits it is looked up as a nosso número,
     * longer terms (such as a 44-digit bar code) by bar code or linha digitável.
     */
    private static final int MAX_DIGITOS_NOSSO_NUMERO = 17;
    private final EntidadeRepository entidadeRepository;
    private final BoletoRepository bloquetoRepository;
    private final ExercicioService exercicioService;
    private final ContextService contextService;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final DiaUtilService diaUtilService;
    private final ParametroGeralService parametroGeralService;
    private final ConsultaBoletoFintelService consultaBoletoFintelService;

    /**
     * Scoped to the main entity and the exercise from ExercicioService, so the same boleto number
     * from another exercise is not found here.
     */
    public Bloqueto findByBloqueto(Long bloqueto) {
        Entidade entidade = entidadeRepository.findByEntidadeprincipal();
        var exercicio = exercicioService.getExercicio();
        return bloquetoRepository.findByBloqueto(entidade.getId(), exercicio, bloqueto);
    }

    public List<Bloqueto> findByBloquetoIds(List<Long> ids) {
        return bloquetoRepository.findAllById(ids);
    }

    public List<Long> findIdsBoletosAtivosPorProtestos(List<Long> idsProtesto) {
        return bloquetoRepository.findIdsBoletosAtivosPorProtestos(idsProtesto);
    }

    public Bloqueto findByEntidadeAndExercicioBloquetoAndBloqueto(Long entidade, Long exercicioBloqueto, Long bloqueto) {
        return bloquetoRepository.findByEntidadeAndExercicioBloquetoAndBloqueto(entidade, exercicioBloqueto, bloqueto);
    }

    public ValueBlockDashDTO getQuantidadeBoletosGerados(LocalDate data) {
        return new ValueBlockDashDTO(bloquetoRepository.getQuantidadeBoletosGerados(data));
    }

    /**
     * atualizaValoresBoleto runs on the entity before saving, so whatever it sets is written in
     * the same save.
     */
    public Bloqueto save(Bloqueto boleto) {
        boleto.atualizaValoresBoleto();
        return bloquetoRepository.save(boleto);
    }

    public BoletoResumoDTO findBoletoResumoById(Long id) {
        // A missing id becomes an EloValidationException whose message carries the id, not an
        // empty result.
        var boleto = bloquetoRepository.findById(id).orElseThrow(() -> new EloValidationException(String.format("Não foi possível encontrar o boleto com id: %d", id)));
        return BoletoResumoDTO.from(boleto);
    }

    public Page<BoletoDTO> findBoleto(FiltroBoletoDTO filtroBoletoDTO, Pageable pageable){
        // The filter's own check runs first, so an invalid filter throws before any query is made;
        // results are then limited to the context's main entity.
        filtroBoletoDTO.validaFiltroBuscaCotaUnicaPaga();

        return bloquetoRepository.findBoleto(contextService.getEntidadePrincipal(), filtroBoletoDTO, pageable);
    }

    public List<Long> findAllIdsByFiltro(FiltroBoletoDTO filtroBoletoDTO){
        return bloquetoRepository.findAllBoletoIdsByFiltro(contextService.getEntidadePrincipal(),filtroBoletoDTO);
    }

    public Optional<Bloqueto> findByNossoNumero(String nossoNumero) {
        return bloquetoRepository.findByNossoNumero(nossoNumero);
    }

    /**
     * Resolves the origin boleto from entity, payment exercise and number, then searches the term
     * only among boletos with the origin's entity, cadastro geral and cadastro type. The boleto
     * found must pass validacaoBoleto before it is turned into a DTO.
     */
    public BoletoDTO getBoletoLoteManualPorTermoEMesmoCadastroPagamento(String termo, Long entidade, Long exercicioPagamento,
                                                                        Long boletoPagamentoOrigem) {
        // Boleto de referencia utilizado para recuperar o boleto novo pelo mesmo cadastro.
        Bloqueto boletoOrigem = bloquetoRepository.findByBloqueto(entidade, exercicioPagamento, boletoPagamentoOrigem);
        Bloqueto boletoNovo = this.findBoletoByCamposBoleto(termo, boletoOrigem.getEntidade(),
                boletoOrigem.getCadastroGeral().getCadastroGeral(),
                boletoOrigem.getCadastroGeral().getTipoCadastro());
        validacaoBoleto(boletoNovo);
        return BoletoDTO.from(boletoNovo);
    }

    /**
     * Unrestricted counterpart of the method above: any term shape accepted by the one-argument
     * findBoletoByCamposBoleto, then the same validation.
     */
    public BoletoDTO getBoletoLoteManualPorTermo(String termo) {
        Bloqueto boleto = this.findBoletoByCamposBoleto(termo);
        validacaoBoleto(boleto);
        return BoletoDTO.from(boleto);
    }

    /**
     * Checks run in a fixed order, and the first that fails decides the message: paid boleto, then
     * paid installments, then a discount with no deduction reason.
     */
    private void validacaoBoleto(Bloqueto boleto) {
        if(boleto.getPago()) {
            throw new EloValidationException("Não é possível adicionar um boleto pago.");
        }

        if(boleto.validaSeBoletoComParcelaPaga()) {
            throw new EloValidationException("Não é possível adicionar um boleto com parcelas pagas.");
        }

        if(boleto.validaSePossuiDescontoSemMotivoDeducao()) {
            throw new EloValidationException("Boleto com desconto sem motivo informado, favor corrigí-lo.");
        }
    }

    /**
     * This overload accepts digits only; a number/year term such as "123/2024" or an empty term
     * fails the pattern and is rejected.
     */
    public Bloqueto findBoletoByCamposBoleto(String termo, Long entidade, Long cadastroGeral, TipoCadastro tipoCadastro) {
        String termoSemEspacos = termo.replaceAll("\\s+", "");

        boolean padraoNumerico = Pattern.compile("\\d+").matcher(termoSemEspacos).matches();

        if (!padraoNumerico) {
            throw new EloValidationException("Termo inválido para pesquisa.");
        }

        return bloquetoRepository.findByCodigoBarrasOuLinhaDigitavelComMesmoCadastroPagamento(termoSemEspacos, entidade, cadastroGeral, tipoCadastro)
                .orElseThrow(() -> new EloValidationException("Não foi encontrado o boleto informado."));
    }

    /**
     * Strips all whitespace first, so "123 / 2024" becomes "123/2024". Every "4444…" term also
     * matches the numeric pattern, so when Fintel integration is off it falls through to the
     * length-based branches.
     */
    public Bloqueto findBoletoByCamposBoleto(String termo) {
        String termoSemEspacos = termo.replaceAll("\\s+", "");

        boolean padraoBoletoAno = Pattern.compile("\\d+/\\d+").matcher(termoSemEspacos).matches();
        boolean padraoNumerico = Pattern.compile("\\d+").matcher(termoSemEspacos).matches();
        boolean padraoFintel = Pattern.compile("4444\\d+").matcher(termoSemEspacos).matches();

        if ((!padraoBoletoAno && !padraoNumerico) && !padraoFintel) {
            throw new EloValidationException("Termo inválido para pesquisa.");
        }

        Optional<Bloqueto> boleto;

        // Branch order matters. With integration on, "444412345678" goes to Fintel. With it off,
        // the same 12 digits are at most 17 and go to the nosso número lookup. "123/2024" means
        // boleto 123 of exercise 2024, and a part too large for a long makes Long.valueOf throw
        // NumberFormatException.
        if (padraoFintel && isIntegradoFintel()) {
            boleto = getBloquetoFintel(termoSemEspacos);
        } else if (padraoBoletoAno) {
            String[] boletoAno = termoSemEspacos.split("/");
            boleto = bloquetoRepository.findByBloquetoAndExercicioBloqueto(Long.valueOf(boletoAno[0]), Long.valueOf(boletoAno[1]));
        } else if (termoSemEspacos.length() <= MAX_DIGITOS_NOSSO_NUMERO) {
            boleto = findByNossoNumero(termoSemEspacos);
        } else {
            boleto = bloquetoRepository.findByCodigoBarrasOuLinhaDigitavel(termoSemEspacos);
        }

        return boleto.orElseThrow(() -> new EloValidationException("Não foi encontrado o boleto informado."));
    }

    /**
     * Each debit takes one of three branches. It is recalculated early only when
     * utilizaValorBloqueto is exactly FALSE and the date-plus-index rule below holds. It is
     * recalculated as overdue when utilizaValorBloqueto is not TRUE (so also when null), the
     * boleto is past due, and it is not in the non-business-day grace. Otherwise the stored
     * amounts are copied unchanged into the increment fields.
     */
    public void calcularAcrescimos(Bloqueto boleto, LocalDate dataReferencia, Optional<ListasNecessariasCalculaAcrescimoDTO> listasNecessariasCalculaAcrescimoDTO) {
        boleto.getDebitos().forEach(boletoDebito -> {
            if(Boolean.FALSE.equals(boleto.getUtilizaValorBloqueto()) && deveCalcularAcrescimosBaseadoNoVencimentoDoBoletoAndIndiceDoDebito(boletoDebito, dataReferencia, boleto)){
                calculaAcrescimo(boleto, dataReferencia, listasNecessariasCalculaAcrescimoDTO, boletoDebito);
            } else if(!Boolean.TRUE.equals(boleto.getUtilizaValorBloqueto()) && !boletoVenceDiaNaoUtilEPagoAteProximoDiaUtil(boleto.getDataVencimento(), dataReferencia) && !boleto.naoVencido(dataReferencia)){
                calculaAcrescimo(boleto, dataReferencia, listasNecessariasCalculaAcrescimoDTO, boletoDebito);
            } else {
                boletoDebito.setValorPrincipalAcrescimo(boletoDebito.getValorPrincipal());
                boletoDebito.setValorJurosAcrescimo(boletoDebito.getValorJuros());
                boletoDebito.setValorMultaAcrescimo(boletoDebito.getValorMulta());
                boletoDebito.setValorCorrecaoAcrescimo(boletoDebito.getValorCorrecao());
            }
        });
    }

    /**
     * True when the boleto is not overdue, or is in non-business-day grace, and the debit also
     * qualifies through the parameter and VALOR_ATUAL index check.
     */
    public boolean deveCalcularAcrescimosBaseadoNoVencimentoDoBoletoAndIndiceDoDebito(BoletoDebito boletoDebito, LocalDate dataReferencia, Bloqueto boleto){
        return (boleto.naoVencido(dataReferencia) || boletoVenceDiaNaoUtilEPagoAteProximoDiaUtil(boleto.getDataVencimento(), dataReferencia))
                && calculaAcrescimoDebitoIndiceCorrecaoEqualToValorAtual(boletoDebito, dataReferencia);
    }

    /**
     * calculaAcrescimos fills the computed values into the same AcrescimoDTO it receives, and
     * those values are then copied onto the BoletoDebito. The optional lists are passed through
     * untouched.
     */
    public void calculaAcrescimo(Bloqueto boleto, LocalDate dataReferencia, Optional<ListasNecessariasCalculaAcrescimoDTO> listasNecessariasCalculaAcrescimoDTO, BoletoDebito boletoDebito) {
        AcrescimoDTO acrescimo = createAcrescimoDto(boleto, dataReferencia, boletoDebito);
        calculoAcrescimoService.calculaAcrescimos(acrescimo, listasNecessariasCalculaAcrescimoDTO);
        boletoDebito.setValorPrincipalAcrescimo(acrescimo.getValor());
        boletoDebito.setValorJurosAcrescimo(acrescimo.getValorJuros());
        boletoDebito.setValorMultaAcrescimo(acrescimo.getValorMulta());
        boletoDebito.setValorCorrecaoAcrescimo(acrescimo.getValorCorrecao());
    }

    /**
     * The general parameter is read first, so the correction-index lookup only happens when the
     * entity has it enabled. The reference date is used as the payment date.
     */
    private boolean calculaAcrescimoDebitoIndiceCorrecaoEqualToValorAtual(BoletoDebito boletoDebito, LocalDate dataPagamento){
        return entidadeCalculaAcrescimoAoBaixarBoletoIndiceCorrecaoValorAtual()
                && isIndiceCompostoEqualToValorAtual(boletoDebito, dataPagamento);
    }

    private boolean isIndiceCompostoEqualToValorAtual(BoletoDebito boletoDebito, LocalDate dataPagamento) {
        // Walks debit id, parcela-tributo, parcela and debito without null checks. Any missing
        // link yields a null forma de correção and therefore false.
        FormaCorrecao formaCorrecao = Optional.ofNullable(boletoDebito)
                .map(BoletoDebito::getId)
                .map(BoletoDebitoID::getDebitoParcelaTributo)
                .map(DebitoParcelaTributo::getDebitoParcela)
                .map(DebitoParcela::getDebito)
                .map(Debito::getFormaCorrecao)
                .orElse(null);

        if(Objects.isNull(formaCorrecao)){
            return false;
        }

        IndiceComposto indiceComposto = CalculoCorrecaoUtils.getIndiceCompostoByData(formaCorrecao, dataPagamento);

        // Only the forma de cálculo of the index in force on the payment date is compared with
        // VALOR_ATUAL.
        return FormaCalculo.VALOR_ATUAL.equals(indiceComposto.getIndiceCorrecao().getFormaCalculo());
    }

    private boolean entidadeCalculaAcrescimoAoBaixarBoletoIndiceCorrecaoValorAtual() {
        // Boolean general parameter read for the tax module.
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.CALC_ACRESCIMO_INDICE_CORRECAO_VALOR_ATUAL,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * A due date that is a business day never gets grace. Otherwise payment on or before the next
     * business day qualifies. Example: due Saturday, next business day Monday; paid Monday gives
     * true, paid Tuesday gives false, and paid the Friday before also gives true.
     */
    private boolean boletoVenceDiaNaoUtilEPagoAteProximoDiaUtil(LocalDate dataVencimento, LocalDate dataPagamento){
        if(Boolean.TRUE.equals(diaUtilService.diaUtil(dataVencimento))){
            return false;
        }

        LocalDate proximoDiaUtil = diaUtilService.diaUtilProximo(dataVencimento);

        return dataPagamento.isBefore(proximoDiaUtil) || proximoDiaUtil.equals(dataPagamento);
    }

    public CodigoBarrasQrCodePixItauDTO findBloquetoNaoPagoAndcnab750arquivodetalhe(Long idBloqueto) {
        Bloqueto bloqueto = bloquetoRepository.findBloquetoNaoPagoAndcnab750arquivodetalhe(idBloqueto);
        return CodigoBarrasQrCodePixItauDTO.from(bloqueto);
    }

    /**
     * Both dataVencimento and dataVencimentoOriginal take the parcela's due date, while the
     * boleto's own due date goes to dataVencimentoBoleto. Exercise, entity and value come from the
     * DebitoParcelaTributo.
     */
    private AcrescimoDTO createAcrescimoDto(Bloqueto boleto, LocalDate dataReferencia, BoletoDebito boletoDebito) {
        var debitoParcela = boletoDebito.getId().getDebitoParcelaTributo().getDebitoParcela();

        var acrescimo = new AcrescimoDTO();
        acrescimo.setEntidade(boletoDebito.getId().getEntidade());
        acrescimo.setExercicio(boletoDebito.getId().getDebitoParcelaTributo().getExercicio());
        acrescimo.setDataLancamento(debitoParcela.getDataLancamento());
        acrescimo.setDataPrimeiraParcela(debitoParcela.getDebito().getDataPrimeiraParcela());
        acrescimo.setDataReferencia(dataReferencia);
        acrescimo.setDataVencimento(debitoParcela.getDataVencimento());
        acrescimo.setDataCorrecaoParcela(debitoParcela.getDataCorrecao());
        acrescimo.setDataDividaAtiva(debitoParcela.getDataDividaAtiva());
        acrescimo.setDataVencimentoOriginal(debitoParcela.getDataVencimento());
        acrescimo.setFormaCorrecao(debitoParcela.getDebito().getFormaCorrecao().getId());
        acrescimo.setParcelado(debitoParcela.getDebito().getParcelado());
        acrescimo.setSituacaoLegal(debitoParcela.getSituacaoLegal());
        acrescimo.setTributo(boletoDebito.getId().getDebitoParcelaTributo().getTributo());
        // The parcelamento discount fields are copied only when a Debito is reachable; otherwise
        // the DTO keeps whatever defaults it has.
        Optional.ofNullable(boletoDebito.getId().getDebitoParcelaTributo()).map(DebitoParcelaTributo::getDebitoParcela).map(DebitoParcela::getDebito)
                .ifPresent(debito -> {
                    acrescimo.setDescontoParcelamento(debito.getDescontoLei2004());
                    acrescimo.setDescontoMultaParcelamento(debito.getDescontoMultaPagtoEmDia());
                    acrescimo.setDescontoJurosParcelamento(debito.getDescontoJurosPagtoEmdia());
                    acrescimo.setDescontoJurosFinanParcelamento(debito.getDescontoJurosFinanPagtoEmDia());
                });
        // Classification is set only when the tributo entity and its classification both exist.
        Optional.ofNullable(boletoDebito.getId().getDebitoParcelaTributo()).map(DebitoParcelaTributo::getTributoEntity)
                .map(Tributo::getClassificacao).map(ClassificacaoTributo::getValue).ifPresent(acrescimo::setClassificacaoTributo);
        acrescimo.setValor(boletoDebito.getId().getDebitoParcelaTributo().getValor());
        acrescimo.setFormaPagamento(boleto.getFormaPagamento());
        acrescimo.setDataVencimentoBoleto(boleto.getDataVencimento());
        // The debt's id and number come from the Divida, but its exercise and entity come from the
        // DebitoParcelaTributo.
        var divida = new DividaDTO();
        divida.setId(debitoParcela.getDebito().getDivida().getId());
        divida.setExercicio(boletoDebito.getId().getDebitoParcelaTributo().getExercicio());
        divida.setDivida(debitoParcela.getDebito().getDivida().getDivida());
        divida.setEntidade(boletoDebito.getId().getDebitoParcelaTributo().getEntidade());
        acrescimo.setDivida(divida);
        acrescimo.setTipoSituacaoParcela(Optional.ofNullable(debitoParcela).map(DebitoParcela::getSituacaoDebito).map(SituacaoParcela::getTipoSituacaoParcela).orElse(null));
        // Discount value calculation is switched off for increments computed here.
        acrescimo.setCalculaValorDesconto(Boolean.FALSE);

        return acrescimo;
    }

    public Optional<Bloqueto> findByTxid(String txid) {
        return bloquetoRepository.findByTxidPix(txid);
    }

    public Optional<Bloqueto> findByCodigoBarras(String codBarras) {
        return bloquetoRepository.findByCodigoBarras(codBarras);
    }

    public List<Long> findByIdParcelamento(Long idParcelamento){
        return bloquetoRepository.findByIdParcelamento(idParcelamento);
    }

    public List<Long> findIdsBoletosRegistradosElegiveisByDebitos(List<Long> idDebitos) {
        return bloquetoRepository.findIdsBoletosRegistradosElegiveisByDebitos(idDebitos);
    }

    /**
     * A boleto already stored under the nosso número wins. Only when none exists is Fintel
     * queried, and its result is converted with Bloqueto::from without being saved here.
     */
    private Optional<Bloqueto> getBloquetoFintel(String termo) {
        Optional<Bloqueto> boleto = findByNossoNumero(termo);

        if (boleto.isEmpty()) {
            boleto = consultaBoletoFintelService.loadBloquetoFintel(termo).map(Bloqueto::from);
        }

        return boleto;
    }

    /**
     * Integration counts as on only when the string parameter equals the SIM sigla.
     */
    private boolean isIntegradoFintel() {
        return parametroGeralService.getParamValueAsString(ParametroGeralEnum.INTEGRADO_FINTEL, ModuloEnum.MODULO_TRIBUTARIO.getValue())
                .equals(SimNao.SIM.getSigla());
    }

    public List<BloquetoCalculoCarneDTO> getBoletosLoteCarneCotaUnicaPagaCancelar(Long entidade, Long exercicioBloqueto, Long lote) {
        return bloquetoRepository.getBoletosLoteCarneCotaUnicaPagaCancelar(entidade, exercicioBloqueto, lote);
    }

    /**
     * True only for an existing boleto id whose debits collection is empty.
     */
    public boolean existsByIdAndDebitosIsEmpty(Long id) {
        return this.bloquetoRepository.existsByIdAndDebitosIsEmpty(id);
    }
}
