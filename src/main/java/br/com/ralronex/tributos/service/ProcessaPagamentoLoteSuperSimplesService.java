/*
 * Validates and processes Super Simples payment-batch detail records, writing the outcome back
 * onto each `BaixaAutomaticaDetalhe`. `verificarLoteSequenciaSuperSimples` runs three lookups in
 * order: the cadastro found by nosso número, the ISS guide parameter for that cadastro type, and
 * the default-revenue tributo of that guide's dívida. It stops at the first failure and records a
 * message type and text. `gerarDebitoEBoleto` resolves the dívida, preferring a matching DMS
 * delivery control over the parameter, and creates a manual ISS debit for the amount paid. It then
 * flushes, issues a boleto for that debit, and stores the debit and boleto on the detail. The
 * class-level `@Transactional` puts each public call, and every service it reaches, inside one
 * transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoDivida;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.controleentregadms.ControleEntregaDms;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.BaixaAutomaticaCadastroDTO;
import br.com.ralronex.tributos.dto.DebitoManualIssDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.service.controleentregadms.ControleEntregaDmsService;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
public class ProcessaPagamentoLoteSuperSimplesService {

    private final BaixaAutomaticaDetalheService baixaAutomaticaDetalheService;
    private final ParametroGeralService parametroGeralService;
    private final DividaService dividaService;
    private final TipoMensagemService tipoMensagemService;
    private final GeraDebitoService geraDebitoService;
    private final GeraBoletoService geraBoletoService;
    /**
     * Used only to flush the newly generated debit before the boleto is requested for it.
     */
    private final EntityManager entityManager;
    private final ExercicioService exercicioService;
    private final ControleEntregaDmsService controleEntregaDmsService;

    /**
     * Mutates and returns the same detail instance. Each early return leaves situation, message
     * type and message set for the first check that failed. For example, a MOBILIARIO cadastro
     * with no guide parameter gets the "Estabelecido" text instead of the generic
     * GUIA_NAO_ENCONTRADA description.
     */
    public BaixaAutomaticaDetalhe verificarLoteSequenciaSuperSimples(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        final BaixaAutomaticaCadastroDTO cadastro = this.getCadastroByNossoNumero(baixaAutomaticaDetalhe.getNossoNumero());
        if (Objects.isNull(cadastro)) {
            final TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.CADASTRO_MOBILIARIO_NAO_ENCONTRADO.getDescricao());

            return baixaAutomaticaDetalhe;
        }

        // `getParametroGuiaIss` returns null for any cadastro type other than MOBILIARIO or
        // AVULSO, so such cadastros always fail here and fall into the generic-message branch
        // below.
        final Long dividaId = this.getParametroGuiaIss(TipoCadastro.fromValue(cadastro.getTipoCadastro()));

        if (Objects.isNull(dividaId)) {
            final TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.GUIA_NAO_ENCONTRADA);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            if (TipoCadastro.MOBILIARIO.getValue().equals(cadastro.getTipoCadastro())) {
                baixaAutomaticaDetalhe.setMensagem("Não há parametrização da Dívida do ISS Super Simples - Estabelecido");
            } else if (TipoCadastro.AVULSO.getValue().equals(cadastro.getTipoCadastro())) {
                baixaAutomaticaDetalhe.setMensagem("Não há parametrização da Dívida do ISS Super Simples - Não Estabelecido");
            } else {
                baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.GUIA_NAO_ENCONTRADA.getDescricao());
            }
            return baixaAutomaticaDetalhe;
        }

        // An empty result means the dívida exists but none of its tributos is flagged as receita
        // padrão. A dívida missing for that entity and exercise is not reported as a message here:
        // `getDividaTributo` throws `EloValidationException` instead.
        if (this.getDividaTributo(dividaId, baixaAutomaticaDetalhe.getId().getEntidade(), baixaAutomaticaDetalhe.getAnoMovimento()).isEmpty()) {
            final TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA);
            baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
            baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
            baixaAutomaticaDetalhe.setMensagem(TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA.getDescricao());
            return baixaAutomaticaDetalhe;
        }

        final TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(TipoMensagemEnum.BOLETO_VALIDADO);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        // Success text carries the resolved dívida id, so the operator sees which parameterised
        // guide was matched.
        baixaAutomaticaDetalhe.setMensagem(String.format("Dívida %d validada com sucesso", dividaId));

        return baixaAutomaticaDetalhe;
    }

    /**
     * Looks the cadastro up again by nosso número instead of relying on the verification step. The
     * detail is changed only when a debit is actually generated; if the debit service returns
     * nothing, the detail and the DMS control are left untouched.
     */
    public void gerarDebitoEBoleto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        final BaixaAutomaticaCadastroDTO cadastro = this.getCadastroByNossoNumero(baixaAutomaticaDetalhe.getNossoNumero());
        final BigDecimal valorPago = baixaAutomaticaDetalhe.getValorPago();
        // The DMS control must match cadastro type and id, reference year and month, the amount
        // paid and the generating system.
        final Optional<ControleEntregaDms> controleEntregaDms = controleEntregaDmsService.findControleEntregaDms(TipoCadastro.fromValue(cadastro.getTipoCadastro()),
            cadastro.getCadastroGeral(),
            baixaAutomaticaDetalhe.getAnoMovimento(),
            baixaAutomaticaDetalhe.getMesMovimento(),
            valorPago,
            baixaAutomaticaDetalhe.getSistemaGerador());
        // A matching DMS control supplies its own guia de recolhimento as the dívida. Only when
        // none is found does the Estabelecido/Não Estabelecido parameter apply.
        final Long divida = controleEntregaDms.map(ControleEntregaDms::getGuiaRecolhimento)
            .orElseGet(() -> this.getParametroGuiaIss(TipoCadastro.fromValue(cadastro.getTipoCadastro())));

        final Optional<Debito> debitoGerado = geraDebitoSuperSimples(baixaAutomaticaDetalhe, cadastro, divida);

        debitoGerado.ifPresent(debito -> {
            // Forces the pending debit inserts into the database inside this transaction, so the
            // boleto service, which receives only the debit id and parcel number, can read them.
            entityManager.flush();
            final Bloqueto boleto = generateBoleto(debito);
            atualizaBaixaAutomaticaDetalhe(baixaAutomaticaDetalhe, debito, boleto);
            // The payment movement is registered on the DMS control only when one was found and a
            // debit was generated. It receives the detail's composite id and the amount paid.
            controleEntregaDms.ifPresent(entregaDms -> controleEntregaDmsService.generateMovimentacaoPagamento(entregaDms, baixaAutomaticaDetalhe.getId(), valorPago));
        });
    }

    private BaixaAutomaticaCadastroDTO getCadastroByNossoNumero(String nossoNumero) {
        return baixaAutomaticaDetalheService.findCadastroSuperSimples(nossoNumero);
    }

    /**
     * Requests a PARCELADO boleto with AISE as its emission origin, covering exactly one debit
     * parcel (the debit's own parcel number).
     */
    private Bloqueto generateBoleto(Debito debito) {
        final DebitoParcelaDTO debitoParcelaDTO = new DebitoParcelaDTO();
        debitoParcelaDTO.setIdDebito(debito.getId());
        debitoParcelaDTO.setParcela(debito.getNumeroParcela());

        final GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
        geraBoletoDTO.setDebitos(Collections.singletonList(debitoParcelaDTO));
        // Only the first boleto returned is used. An empty result aborts with
        // `IllegalStateException`, which under `@Transactional` rolls back the debit created
        // earlier in the same call.
        Bloqueto boleto = geraBoletoService.geraBoletoSuperSimples(geraBoletoDTO)
            .stream()
            .findFirst()
            .orElseThrow(() -> new IllegalStateException("Erro ao gerar boleto"));
        boleto.setUtilizaValorBloqueto(Boolean.TRUE);

        return boleto;
    }

    private void atualizaBaixaAutomaticaDetalhe(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, Debito debitoGerado, Bloqueto boleto) {
        // A debit with exactly one parcel is recorded as DEBITO_GERADO; any other parcel count is
        // recorded as PARCELA_GERADA.
        if (debitoGerado.getParcelas().size() == 1) {
            baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.DEBITO_GERADO);
        } else {
            baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.PARCELA_GERADA);
        }

        baixaAutomaticaDetalhe.setIdDebitoOperacao(debitoGerado.getId());
        // Stores the parcel count, not a parcel number. A debit with 3 parcels records 3.
        baixaAutomaticaDetalhe.setParcelaOperacao((long) debitoGerado.getParcelas().size());
        baixaAutomaticaDetalhe.setBoleto(boleto);
        // The detail's value is overwritten with the boleto's value, which can differ from the
        // amount paid that was sent in.
        baixaAutomaticaDetalhe.setValor(boleto.getValorBloqueto());
    }

    /**
     * Builds a single-parcel manual ISS debit from the detail and hands it to `GeraDebitoService`,
     * returning its first resulting debit or empty.
     */
    private Optional<Debito> geraDebitoSuperSimples(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, BaixaAutomaticaCadastroDTO cadastro, Long divida) {
        final long subDividaIssHomologado = 100;
        // Throws `EloValidationException` when the dívida is missing for the entity and exercise.
        // This is the same lookup the verification step performs.
        final Optional<DividaTributo> dividaTributo = getDividaTributo(divida, baixaAutomaticaDetalhe.getId().getEntidade(), baixaAutomaticaDetalhe.getAnoMovimento());
        // The sub-dívida starts as the reference month. For an ISS_HOMOLOGADO dívida 100 is added,
        // so month 7 becomes 107.
        Long novaSubDivida = baixaAutomaticaDetalhe.getMesMovimento();
        final DebitoManualIssDTO debitoManualIssDTO = new DebitoManualIssDTO();
        // Without a receita-padrão tributo, the DTO gets no tributo and the sub-dívida stays equal
        // to the month.
        if (dividaTributo.isPresent()) {
            if (TipoDivida.ISS_HOMOLOGADO.equals(dividaTributo.get().getDivida().getTipoDivida())) {
                novaSubDivida += subDividaIssHomologado;
            }
            debitoManualIssDTO.setTributo(dividaTributo.get());
        }

        // A reference year later than the current exercise is clamped down to the current
        // exercise, matching the exercise used by `getDividaTributo`.
        if (baixaAutomaticaDetalhe.getAnoMovimento() > exercicioService.getExercicio()) {
            debitoManualIssDTO.setExercicio(exercicioService.getExercicio());
        } else {
            debitoManualIssDTO.setExercicio(baixaAutomaticaDetalhe.getAnoMovimento());
        }

        debitoManualIssDTO.setBaixaAutomatica(Boolean.TRUE);
        debitoManualIssDTO.setTipoCadastro(TipoCadastro.fromValue(cadastro.getTipoCadastro()));
        debitoManualIssDTO.setCadastroGeral(cadastro.getCadastroGeral());
        debitoManualIssDTO.setDivida(divida);
        debitoManualIssDTO.setSubDivida(novaSubDivida);
        // Both launch and inclusion dates come from the batch's movement date, not the payment
        // detail's own dates.
        debitoManualIssDTO.setDataLancamento(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento());
        debitoManualIssDTO.setDataInclusao(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento());
        debitoManualIssDTO.setProgram("Baixa Automática");

        // The observation identifies the source as lote/exercício plus file sequence, all taken
        // from the detail's composite id.
        final DebitoManualObservacaoDTO debitoManualObservacaoDTO = DebitoManualObservacaoDTO.of(String.format("Débito gerado pela baixa automática de lote %d/%d sequencia %d",
            baixaAutomaticaDetalhe.getId().getLote(),
            baixaAutomaticaDetalhe.getId().getExercicio(),
            baixaAutomaticaDetalhe.getId().getSequenciaArquivo()));
        debitoManualIssDTO.getObservacoes().add(debitoManualObservacaoDTO);

        final DebitoManualParcelaDTO debitoManualParcelaDTO = new DebitoManualParcelaDTO();
        debitoManualParcelaDTO.setDataVencimento(baixaAutomaticaDetalhe.getDataVencimento());
        // By default the whole amount paid becomes the parcel's principal value.
        debitoManualParcelaDTO.setValor(baixaAutomaticaDetalhe.getValorPago());
        final Boolean isConsideraMultaJuros = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.HABILITA_MULTA_JUROS_SUPERSIMPLES, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        // When HABILITA_MULTA_JUROS_SUPERSIMPLES is enabled, the amount is split instead. The
        // value becomes the paid principal only, and juros and multa are filled from their own
        // paid amounts.
        if (isConsideraMultaJuros) {
            debitoManualParcelaDTO.setValor(baixaAutomaticaDetalhe.getValorPagoPrincipal());
            debitoManualParcelaDTO.setJuros(baixaAutomaticaDetalhe.getValorPagoJuros());
            debitoManualParcelaDTO.setMulta(baixaAutomaticaDetalhe.getValorPagoMulta());
        }
        debitoManualParcelaDTO.setDataSituacao(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento());
        debitoManualParcelaDTO.setAnoReferencia(baixaAutomaticaDetalhe.getAnoMovimento());
        debitoManualParcelaDTO.setMesReferencia(baixaAutomaticaDetalhe.getMesMovimento());

        debitoManualIssDTO.getParcelas().add(debitoManualParcelaDTO);

        // If the service produces several debits, only the first one is used. An empty list yields
        // `Optional.empty()`, and `gerarDebitoEBoleto` then does nothing further.
        return geraDebitoService.geraDebitoManualIss(debitoManualIssDTO).stream().findFirst();

    }

    /**
     * Maps MOBILIARIO to the "estabelecido" guide parameter and AVULSO to the "não estabelecido"
     * one, read from the tributário module. Every other type returns null.
     */
    private Long getParametroGuiaIss(TipoCadastro tipoCadastro) {
        if (TipoCadastro.MOBILIARIO.equals(tipoCadastro)) {
            return parametroGeralService.getParamValueAsLong(ParametroGeralEnum.GUIA_ISS_SIMPLES_ESTABELECIDO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        } else if (TipoCadastro.AVULSO.equals(tipoCadastro)) {
            return parametroGeralService.getParamValueAsLong(ParametroGeralEnum.GUIA_ISS_SIMPLES_NAO_ESTABELECIDO, ModuloEnum.MODULO_TRIBUTARIO.getValue());
        }

        return null;
    }

    private Optional<DividaTributo> getDividaTributo(Long dividaId, Long entidade, Long anoMovimento) {
        // Same clamping as the debit exercise: a future movement year is searched in the current
        // exercise.
        Long exercicio = anoMovimento > exercicioService.getExercicio() ? exercicioService.getExercicio() : anoMovimento;

        final Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, dividaId)
            .orElseThrow(() -> new EloValidationException(String.format("Dívida %d não encontrada no exercício %d para entidade %d", dividaId, exercicio, entidade)));

        // Returns the first tributo whose receitaPadrao flag is true. When several are flagged,
        // which one is chosen depends on the collection's iteration order.
        return divida.getTributos().stream()
            .filter(DividaTributo::getReceitaPadrao)
            .findFirst();
    }
}
