/*
 * Issues a special boleto that bundles debts of a single registration under a new due date chosen
 * by the caller. geraBoletoEspecial checks the request and the debts, then resolves the
 * registration, the deduction reason and the boleto model. It then builds and numbers a Bloqueto,
 * attaches the debts and totals them, and gets a barcode either online or from the agreement's
 * nosso número generator. After saving, it adds a Pix QR code when the agreement uses Pix, stores
 * a BoletoManual record and writes a service-history entry. The class-level @Transactional runs
 * each public call in one Spring transaction.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.BoletoDebito;
import br.com.ralronex.tributos.domain.BoletoManual;
import br.com.ralronex.tributos.domain.BoletoManualID;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.MotivoDeducao;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.dto.CadastroGeralResumidoDTO;
import br.com.ralronex.tributos.dto.CodigoBarrasDTO;
import br.com.ralronex.tributos.dto.DividaFormaPagamentoConvenioDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDTO;
import br.com.ralronex.tributos.dto.boleto.BoletoEspecialDebitoDTO;
import br.com.ralronex.tributos.enums.TipoAcaoAtendimento;
import br.com.ralronex.tributos.repository.BoletoRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.exception.CadastroNaoEncontradoException;
import br.com.ralronex.tributos.service.exception.GeraBoletoException;
import br.com.ralronex.tributos.service.exception.ModeloBoletoNotFoundException;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoBoletoRegistradoReceiver;
import br.com.ralronex.tributos.service.integracaoboleto.IntegracaoPixReceiver;

import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.collections4.ListUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
@Slf4j
public class GeraBoletoEspecialService {

    private final BoletoRepository boletoRepository;
    private final ContextService contextService;
    private final CadastroGeralService cadastroGeralService;
    private final GeraBoletoService geraBoletoService;
    private final MotivoDeducaoService motivoDeducaoService;
    private final BoletoManualService boletoManualService;
    private final DividaFormaPagamentoService dividaFormaPagamentoService;
    private final IntegracaoBoletoRegistradoReceiver integracaoBoletoRegistradoReceiver;
    private final IntegracaoPixReceiver integracaoPixReceiver;
    private final ProtestoService protestoService;
    private final DebitoParcelaService debitoParcelaService;
    private final HistoricoAtendimentoService historicoAtendimentoService;
    private final ParametroGeralService parametroGeralService;
    private final ModeloBoletoService modeloBoletoService;
    private final ValidaEmissaoBoletoService validaEmissaoBoletoService;

    /**
     * Batch size for the protest lookups in validaDebitosProtestados: for example, 1,200 debt ids
     * are queried as batches of 500, 500 and 200.
     */
    private static final int tamanhoLote = 500;

    /**
     * The request must hold at least one debt, all of the same registration, and a due date no
     * earlier than today; the first failed check throws before anything is read or written.
     */
    public Bloqueto geraBoletoEspecial(BoletoEspecialDTO boletoEspecialDTO){
        if(boletoEspecialDTO.getDebitos().isEmpty()) {
            throw new EloValidationException("Não foi selecionado nenhum débito para a emissão de boleto especial.");
        }

        if(boletoEspecialDTO.hasDebitoWithCadastroDiferente()) {
            throw new EloValidationException("Foram selecionados débitos de cadastros diferentes para a emissão do boleto especial.");
        }

        // A due date equal to today passes, because only a date strictly after the due date is
        // rejected.
        if (LocalDate.now().isAfter(boletoEspecialDTO.getDataVencimento())) {
            throw new EloValidationException("A nova data de vencimento deve ser maior ou igual à data atual.");
        }

        // The debt type comes from the first debt only and feeds the limit-date calculation and
        // the fallback model lookup below.
        Long divida = boletoEspecialDTO.getDebitos().get(0).getDivida();
        Long formaPagamento = geraBoletoService.getFormaPagamento();
        Long exercicioAtual = contextService.getExercicioAtual();
        Long entidade = contextService.getEntidadePrincipal();

        // Runs before any entity is loaded or saved, so an invalid request leaves no boleto
        // behind.
        this.validaEmissaoBoletoEspecial(entidade, exercicioAtual, formaPagamento, boletoEspecialDTO.getDebitos());

        CadastroGeralResumidoDTO cadastroGeralResumido = boletoEspecialDTO.getCadastroGeral();
        CadastroGeral cadastroGeral = cadastroGeralService
                .findByTipoCadastroAndCadastroGeral(cadastroGeralResumido.getTipoCadastro(), cadastroGeralResumido.getCadastroGeral()).orElseThrow(
                        () -> new CadastroNaoEncontradoException(cadastroGeralResumido.getTipoCadastro(), cadastroGeralResumido.getCadastroGeral()));
        MotivoDeducao motivoDeducao = motivoDeducaoService.findById(boletoEspecialDTO.getMotivoDeducao()).orElseThrow(
                () -> new EloValidationException(String.format("Não foi possível encontrar o motivo dedução %d.", boletoEspecialDTO.getMotivoDeducao())));

        // A positive explicit model code selects that model; a null, zero or negative code uses
        // the configured sequence model instead.
        ModeloBoleto modeloBoleto =
                boletoEspecialDTO.getCodigoModeloBloquetoSemRegistro() != null && boletoEspecialDTO.getCodigoModeloBloquetoSemRegistro() > 0
                        ? modeloBoletoService.findOne(boletoEspecialDTO.getCodigoModeloBloquetoSemRegistro())
                        : modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();
        // The repository fallback by entity, exercise, debt type and payment form applies only
        // when no explicit code was given. An explicit code whose lookup yields null goes on to
        // validaModeloBoleto unchanged.
        if (Optional.ofNullable(modeloBoleto).isEmpty()
                && (boletoEspecialDTO.getCodigoModeloBloquetoSemRegistro() == null || boletoEspecialDTO.getCodigoModeloBloquetoSemRegistro() <= 0)) {
            modeloBoleto = boletoRepository.findModeloBoleto(entidade, exercicioAtual, divida, formaPagamento).orElseThrow(
                    () -> new ModeloBoletoNotFoundException(entidade, exercicioAtual, divida, formaPagamento));
        }
        geraBoletoService.validaModeloBoleto(modeloBoleto);

        Bloqueto boleto = new Bloqueto();

        boleto.setDataEmissao(LocalDate.now());
        boleto.setOrigemEmissao(OrigemEmissao.AISE);
        boleto.setTipoBloqueto(TipoBloqueto.PARCELADO);
        boleto.setEntidade(entidade);
        boleto.setExercicioBloqueto(exercicioAtual);
        boleto.setDireitoDescontoCotaUnica(Boolean.FALSE);
        boleto.setUtilizaValorBloqueto(Boolean.TRUE);
        boleto.setDataVencimento(boletoEspecialDTO.getDataVencimento());
        // Receives the partly filled boleto, so the entity, exercise and due date set above are
        // already present when the limit date is computed.
        boleto.setDataLimitePagamento(geraBoletoService.getDataLimiteVencimentoBoletoEspecial(boleto, divida, formaPagamento));
        boleto.setUsuario(SecurityUtils.getUserAise());
        boleto.setFormaPagamento(formaPagamento);
        boleto.setMotivoDeducao(motivoDeducao);
        boleto.setObservacao(boletoEspecialDTO.getObservacao());
        boleto.setCadastroGeral(cadastroGeral);
        boleto.setPessoa(geraBoletoService.getPessoaBoleto(cadastroGeral));
        boleto.setModeloBloqueto(modeloBoleto);

        // Inicializa a sequencia para o novo bloqueto.
        boletoRepository.geraCodigoBoleto(boleto);

        boleto.getDebitos().addAll(boletoEspecialDTO.getDebitos()
                                                   .stream()
                                                   .map(boletoEspecialDebitoDTO -> BoletoDebito.of(boleto, boletoEspecialDebitoDTO))
                                                   .collect(Collectors.toList()));
        // Called after all debts are added, so the boleto's values reflect every selected debt
        // before the barcode is built.
        boleto.atualizaValoresBoleto();

        // The boleto is registered online only when the agreement flag is exactly TRUE; a null or
        // FALSE flag generates the barcode locally.
        CodigoBarrasDTO codigoBarrasDTO = Boolean.TRUE.equals(modeloBoleto.getConvenio().getRegistraBoletoOnline())
                ? integracaoBoletoRegistradoReceiver.receiveRequest(boleto)
                : modeloBoleto.getConvenio().getTipoCodigoBarras().getNossoNumero().gerar(boleto);
        // The barcode data is validated before it is copied onto the boleto and saved.
        geraBoletoService.validaDadosCodigoBarras(codigoBarrasDTO, Boolean.TRUE);

        boleto.setCodigoBarras(codigoBarrasDTO);
        boleto.setNossoNumero(codigoBarrasDTO.getNossoNumero());
        // The first save persists the boleto with its barcode, so it exists even if Pix generation
        // fails below.
        boletoRepository.save(boleto);

        try {
            // When Pix is enabled, a second save persists what gerarQrCodePix set on the boleto.
            if (Boolean.TRUE.equals(boleto.getModeloBloqueto().getConvenio().getUtilizaPix())) {
                integracaoPixReceiver.gerarQrCodePix(boleto);
                boletoRepository.save(boleto);
            }
        } catch (Exception e){
            log.error("Erro ao gerar o codigo qrcode do pix", e);
        }

        // Records the special issuance, keyed by the generated boleto, with the reference date,
        // new due date, note and process data.
        BoletoManual boletoManual = new BoletoManual();
        boletoManual.setDataReferencia(LocalDate.now());
        boletoManual.setNovoVencimento(boletoEspecialDTO.getDataVencimento());
        boletoManual.setObservacao(boletoEspecialDTO.getObservacao());
        boletoManual.setId(BoletoManualID.from(boleto));
        boletoManual.setFiltro("");
        boletoManual.setProcessoSei(boletoEspecialDTO.getProcessoSei());
        // The process is optional; when it is present, both its id and its exercise are copied.
        if (Objects.nonNull(boletoEspecialDTO.getProcesso())) {
            boletoManual.setIdProcesso(boletoEspecialDTO.getProcesso().getId().getIdProcesso());
            boletoManual.setExercicioProcesso(boletoEspecialDTO.getProcesso().getId().getExercicio());
        }
        boletoManualService.save(boletoManual, null);

        // The history text carries the boleto number and exercise so the service entry can be
        // traced back to this boleto.
        historicoAtendimentoService.createHistoricoAtendimento(
                String.format("Geração de boleto especial, boleto gerado %s / %s", boleto.getBloqueto(), boleto.getExercicioBloqueto()),
                TipoAcaoAtendimento.GERACAO_BOLETO_ESPECIAL);

        return boleto;
    }

    /**
     * Looks up payment-form and agreement data for the first debt's id only, then runs the
     * per-debt checks over the whole list.
     */
    private void validaEmissaoBoletoEspecial(Long entidade, Long exercicioAtual, Long formaPagamento,
            List<BoletoEspecialDebitoDTO> listaDebitosBoletoDTO) {
        List<DividaFormaPagamentoConvenioDTO> listDividaFormaPagamentoConvenio = dividaFormaPagamentoService
                .findDividaFormaPagamentoByIdDebitoAndFormaPagamentoAndExercicio(
                        Collections.singletonList(listaDebitosBoletoDTO.get(0).getIdDebito()), formaPagamento, exercicioAtual);

        this.geraBoletoService.validaFormaPagamento(listDividaFormaPagamentoConvenio, formaPagamento);
        this.geraBoletoService.validaConvenio(listDividaFormaPagamentoConvenio);
        this.podeEmitirBoletoEspecial(listaDebitosBoletoDTO);
        this.validaDebitosProtestados(entidade, listaDebitosBoletoDTO);
        // Only debts with a revenue installment id reach the cancellation-process check. When none
        // have one, the call receives an empty list.
        this.validaEmissaoBoletoService.validaProcessoCancelamento(listaDebitosBoletoDTO.stream()
                .map(BoletoEspecialDebitoDTO::getIdDebitoParcelaReceita)
                .filter(Objects::nonNull)
                .toList());
    }

    /**
     * Stops at the first debt whose guide does not issue boletos or whose installment situation is
     * suspended, and reports that debt's type, exercise, sub-debt and installment.
     */
    private void podeEmitirBoletoEspecial(List<BoletoEspecialDebitoDTO> debitos) {
        debitos.forEach(debito -> {
            if(!debito.getEmiteBoleto()) {
                throw GeraBoletoException.guiaNaoEmiteBoleto(debito.getDivida(), debito.getExercicio());
            }

            TipoSituacaoParcela tipoSituacaoParcela = TipoSituacaoParcela.fromValue(debito.getTipoSituacaoParcela());
            if(tipoSituacaoParcela.isSuspensa()) {
                throw GeraBoletoException.situacaoParcelaInvalida(tipoSituacaoParcela.getDescricao(), debito.getExercicio(), debito.getDivida(), debito.getSubDivida(), debito.getParcela());
            }
        });
    }

    private void validaDebitosProtestados(Long entidade, List<BoletoEspecialDebitoDTO> listaDebitosBoletoDTO) {
        // The parameter is read only to decide whether the protest check runs; its numeric value
        // is not used here.
        Integer diasBloqueioDebitoProtesto = parametroGeralService.getParamValueAsInteger(ParametroGeralEnum.DIAS_BLOQ_DEB_PROTESTO, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // A missing parameter turns off the protest check entirely.
        if (Objects.isNull(diasBloqueioDebitoProtesto)) return;

        // Builds one installment id per debt under the current entity, so the lookup matches on
        // entity, exercise, registration, debt type, sub-debt and installment.
        List<DebitoParcelaId> debitoParcelaIds = listaDebitosBoletoDTO.stream()
                .map(boletoEspecialDebitoDTO -> DebitoParcelaId.builder()
                        .entidade(entidade)
                        .exercicio(boletoEspecialDebitoDTO.getExercicio())
                        .tipoCadastro(boletoEspecialDebitoDTO.getTipoCadastro().getValue())
                        .cadastroGeral(boletoEspecialDebitoDTO.getCadastroGeral())
                        .divida(boletoEspecialDebitoDTO.getDivida())
                        .subDivida(boletoEspecialDebitoDTO.getSubDivida())
                        .parcela(boletoEspecialDebitoDTO.getParcela())
                        .build())
                .collect(Collectors.toList());

        // Loads and checks the debts batch by batch, so no single findByIdIn query gets more than
        // 500 ids. Debts in later batches are not loaded if an earlier check throws.
        ListUtils.partition(debitoParcelaIds, tamanhoLote).forEach(lote -> {
            List<DebitoParcela> debitoParcelas = debitoParcelaService.findByIdIn(lote);

            protestoService.validaDebitosProtestados(debitoParcelas);
        });
    }
}
