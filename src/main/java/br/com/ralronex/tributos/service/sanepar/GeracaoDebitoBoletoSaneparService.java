/*
 * Turns one imported Sanepar batch item into a manual debt and then a payment slip, and records
 * each outcome on the item itself. gerarDebitoEBoleto runs the debt step first: it builds parcel,
 * tax and header DTOs from the yearly configuration and the item's registration, hands them to
 * GeraDebitoService, flushes, and reloads the saved Debito. The slip step runs only when the item
 * holds a debt afterwards. Each step catches any exception, logs it and writes an error situation
 * and message onto the item instead of rethrowing, so one failing item does not abort its caller.
 */
package br.com.ralronex.tributos.service.sanepar;

import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.FormaCorrecao;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.sanepar.BaixaSaneparItem;
import br.com.ralronex.tributos.domain.sanepar.SaneparConfiguracao;
import br.com.ralronex.tributos.domain.sanepar.SaneparMatricula;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.enums.sanepar.SituacaoItemSanepar;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.ModeloBoletoService;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
@Slf4j
public class GeracaoDebitoBoletoSaneparService {

    private final GeraDebitoService geraDebitoService;
    private final DebitoService debitoService;
    private final GeraBoletoService geraBoletoService;
    private final SaneparConfiguracaoService saneparConfiguracaoService;
    private final SaneparMatriculaService saneparMatriculaService;
    private final FormaCorrecaoService formaCorrecaoService;
    private final EntityManager entityManager;
    private final VerificacaoSaneparService verificacaoSaneparService;
    private final ModeloBoletoService modeloBoletoService;
    /**
     * Filled with the capitalised word, e.g. "Débito" gives "Débito Gerado".
     */
    private final String SUCCESS_MESSAGE_TEMPLATE = "%s Gerado";
    /**
     * The second placeholder takes the exception message, which prints as "null" when the
     * exception has none.
     */
    private final String ERROR_MESSAGE_TEMPLATE = "Erro ao gerar %s. Erro: %s";

    /**
     * An item that already carries a debt skips debt creation but still reaches slip generation,
     * so a rerun only produces the missing slip.
     */
    public void gerarDebitoEBoleto(BaixaSaneparItem item) {
        geraNovoDebito(item);

        if (temDebitoGerado(item)) {
            geraNovoBoleto(item);
        }
    }

    private void geraNovoDebito(BaixaSaneparItem item) {
        // Only an explicit FALSE blocks the step; a null from permiteGerarDebito lets it proceed.
        // The existing-debt check prevents a second debt for the same item.
        if (Boolean.FALSE.equals(item.getSituacao().permiteGerarDebito())
            || Objects.nonNull(item.getDebito())) {
            return;
        }

        try {
            log.debug("Gerando débito para o registro: Lote: [{}] Matrícula: [{}] Linha: [{}]", item.getBaixa().getId(), item.getMatricula(), item.getLinha());

            Debito debito = novoDebito(item);
            atualizaItemComDebitoGerado(item, debito);
        } catch (Exception e) {
            log.error("Erro ao gerar débito para o registro: Lote: [{}] Matrícula: [{}] Linha: [{}]. Erro: [{}] ",
                item.getBaixa().getId(),
                item.getMatricula(),
                item.getLinha(),
                e.getMessage(),
                e);
            // Clearing the debt here makes temDebitoGerado false, so gerarDebitoEBoleto skips the
            // slip for this item.
            atualizaItemComErroNaGeracaoDeDebito(item, e);
        }
    }

    private Debito novoDebito(BaixaSaneparItem item) {
        // The configuration is keyed by the year of the batch's launch date, and the same year
        // becomes the debt's exercise.
        final SaneparConfiguracao configuracao = saneparConfiguracaoService.getConfiguracao((long) item.getBaixa().getDataLancamento().getYear());
        final List<DebitoManualParcelaDTO> parcelas = geraParcelasDTO(item);
        final List<DebitoManualTributoDTO> tributos = geraTributosDTO(item, configuracao);
        final DebitoManualDTO dto = geraDebitoDTO(item, configuracao);

        dto.setParcelas(parcelas);
        dto.setTributos(tributos);

        final DebitoIdDTO idDTO = geraDebitoService.geraDebitoManualSanepar(dto);
        // The flush pushes the debt's pending inserts to the database before it is read back by
        // the id the generator returned.
        entityManager.flush();

        return debitoService.findOne(idDTO.getIdDebito());
    }

    /**
     * A single parcel numbered 1 carries the whole item value, and it is due on the batch's launch
     * date.
     */
    private List<DebitoManualParcelaDTO> geraParcelasDTO(BaixaSaneparItem item) {
        final DebitoManualParcelaDTO parcela = new DebitoManualParcelaDTO();
        parcela.setParcela(1L);
        parcela.setSituacao(1L);
        // The legal-situation code is narrowed to int and then widened to long to match the DTO's
        // field type.
        parcela.setSituacaoLegal((long) SituacaoLegal.NO_EXERCICIO.getCodigo().intValue());
        parcela.setValor(item.getValor());
        parcela.setDataVencimento(item.getBaixa().getDataLancamento());
        parcela.setDataSituacao(item.getBaixa().getDataLancamento());
        // The reference month and year come from the launch date, so they always match the debt's
        // exercise.
        parcela.setMesReferencia((long) item.getBaixa().getDataLancamento().getMonth().getValue());
        parcela.setAnoReferencia((long) item.getBaixa().getDataLancamento().getYear());
        parcela.setObservacao(String.format("Parcela gerada para %s do lote de Importação Sanepar %s, matrícula %s, linha %s",
            item.getBaixa().getTipo().getDescricao().toLowerCase(),
            item.getBaixa().getId(),
            item.getMatricula(),
            item.getLinha()));

        return List.of(parcela);
    }

    /**
     * A single tax line, order 1, also carries the whole item value, so the tax total equals the
     * parcel total; the tax code depends on the batch type.
     */
    private List<DebitoManualTributoDTO> geraTributosDTO(BaixaSaneparItem item, SaneparConfiguracao configuracao) {
        final String tributoConfigurado = configuracao.getTributo(item.getBaixa().getTipo()).getTributo();

        final DebitoManualTributoDTO tributo = new DebitoManualTributoDTO();
        tributo.setOrdem(1L);
        tributo.setTributo(tributoConfigurado);
        tributo.setValorTributo(item.getValor());

        return List.of(tributo);
    }

    private DebitoManualDTO geraDebitoDTO(BaixaSaneparItem item, SaneparConfiguracao configuracao) {
        // The configured debt kind also depends on the batch type and drives both the correction
        // form and the sub-debt number.
        final Long dividaConfigurada = configuracao.getDivida(item.getBaixa().getTipo()).getDivida();

        // Validation runs inside getMatricula, so an invalid item fails here, before any DTO is
        // sent, and is recorded as a debt error.
        final SaneparMatricula matricula = getMatricula(item);
        final CadastroGeral cadastroGeral = matricula.getCadastroGeral();
        final FormaCorrecao formaCorrecao = getFormaCorrecao(dividaConfigurada, configuracao);
        // The sub-debt is the next free value for this registration, exercise and debt kind, as
        // computed by DebitoService.
        final Long subDivida = getSubDivida(cadastroGeral, configuracao, dividaConfigurada);

        final String observacao = String.format("Débito gerado para %s por meio do lote de Importação Sanepar %s, matrícula %s, linha %s",
            item.getBaixa().getTipo().getDescricao().toLowerCase(),
            item.getBaixa().getId(),
            item.getMatricula(),
            item.getLinha());

        DebitoManualDTO debito = new DebitoManualDTO();
        debito.setExercicio((long) item.getBaixa().getDataLancamento().getYear());
        debito.setTipoCadastro(cadastroGeral.getTipoCadastro());
        debito.setCadastroGeral(cadastroGeral.getCadastroGeral());
        debito.setDivida(dividaConfigurada);
        debito.setSubDivida(subDivida);
        debito.setDataLancamento(item.getBaixa().getDataLancamento());
        debito.setDataInclusao(item.getBaixa().getDataLancamento());
        debito.setFormaCorrecao(formaCorrecao.getId());
        debito.setObservacao(observacao);
        // A fixed program tag marks debts created by this flow.
        debito.setPrograma("BaixaSanepar");

        return debito;
    }

    private void geraNovoBoleto(BaixaSaneparItem item) {
        // The debt is read before the situation check; gerarDebitoEBoleto calls this method only
        // when it is non-null, so the log lines can dereference it.
        final Debito debito = item.getDebito();

        // As with debts, only an explicit FALSE from permiteGerarBoleto skips the slip.
        if (Boolean.FALSE.equals(item.getSituacao().permiteGerarBoleto())) {
            return;
        }

        try {
            log.debug("Gerando boleto do Débito: [{}] Lote: [{}] Matrícula: [{}] Linha: [{}] ",
                debito.getId(),
                item.getBaixa().getId(),
                item.getMatricula(),
                item.getLinha());

            final Bloqueto boleto = novoBoleto(item);
            atualizaItemComBoletoGerado(item, boleto);
        } catch (Exception e) {
            log.error("Erro ao gerar boleto do Débito: [{}] Lote: [{}] Matrícula: [{}] Linha: [{}]. Erro: [{}]  ",
                debito.getId(),
                item.getBaixa().getId(),
                item.getMatricula(),
                item.getLinha(),
                e.getMessage(),
                e);
            // The debt stays on the item, so only the slip is missing after this error.
            atualizaItemComErroNaGeracaoDeBoleto(item, e);
        }

    }

    private Bloqueto novoBoleto(BaixaSaneparItem item) {
        final ModeloBoleto modeloBoleto = modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();

        final Debito debito = item.getDebito();

        final GeraBoletoDTO dto = new GeraBoletoDTO();
        dto.setTipoBoleto(TipoBloqueto.PARCELADO);
        dto.setOrigemEmissao(OrigemEmissao.AISE);
        // The slip covers exactly one debt entry, built from the freshly generated debt.
        dto.setDebitos(Collections.singletonList(DebitoParcelaDTO.fromUltimaParcelaDebito(debito)));
        dto.setDataReferencia(item.getBaixa().getDataLancamento());
        dto.setUsuario(item.getBaixa().getUsuario());
        // The slip's exercise is taken from the debt rather than recomputed from the launch date.
        dto.setExercicio(debito.getExercicio());
        dto.setModeloBoleto(modeloBoleto);
        dto.setObservacao(String.format("Boleto referente ao débito %s para %s do lote de Importação Sanepar %s, matrícula %s, linha %s",
            debito.getId(),
            item.getBaixa().getTipo().getDescricao(),
            item.getBaixa().getId(),
            item.getMatricula(),
            item.getLinha()));
        dto.setUsaExercicioEspecificado(Boolean.TRUE);

        // Only the first returned slip is kept; an empty list throws here and is recorded as a
        // slip error by geraNovoBoleto.
        final Bloqueto boleto = geraBoletoService.geraBoletoSanepar(dto).get(0);
        entityManager.flush();

        return boleto;
    }

    /**
     * The first matching registration wins when several share the number; none found makes get(0)
     * throw, which ends as a debt error.
     */
    private SaneparMatricula getMatricula(BaixaSaneparItem item) {
        verificacaoSaneparService.validate(item);

        final List<SaneparMatricula> matriculas = saneparMatriculaService.findAllByMatricula(item.getMatricula());
        return matriculas.get(0);
    }

    private FormaCorrecao getFormaCorrecao(Long idDivida, SaneparConfiguracao configuracao) {
        return formaCorrecaoService.getFormaCorrecaoPadrao(idDivida, configuracao.getEntidade(), configuracao.getExercicio());
    }

    private Long getSubDivida(CadastroGeral cadastroGeral, SaneparConfiguracao configuracao, Long dividaConfigurada) {
        NextSubdividaValueParams params = NextSubdividaValueParams.of(cadastroGeral.getTipoCadastro().getValue(),
            cadastroGeral.getCadastroGeral(),
            configuracao.getExercicio(),
            dividaConfigurada);

        return debitoService.getNextValueSubdivida(params);
    }

    private void atualizaItemComDebitoGerado(BaixaSaneparItem item, Debito debito) {
        item.setDebito(debito);
        // The parcel number is copied from the stored debt, so the item matches what was
        // persisted.
        item.setParcela(debito.getNumeroParcela());
        item.setSituacao(SituacaoItemSanepar.DEBITO_GERADO);
        item.setMensagem(String.format(SUCCESS_MESSAGE_TEMPLATE, "Débito"));
    }

    private void atualizaItemComErroNaGeracaoDeDebito(BaixaSaneparItem item, Exception exception) {
        item.setDebito(null);
        item.setParcela(null);
        item.setSituacao(SituacaoItemSanepar.ERRO_GERACAO_DEBITO);
        item.setMensagem(String.format(ERROR_MESSAGE_TEMPLATE, "débito", exception.getMessage()));
    }

    private void atualizaItemComBoletoGerado(BaixaSaneparItem item, Bloqueto boleto) {
        item.setBoleto(boleto);
        item.setSituacao(SituacaoItemSanepar.BOLETO_GERADO);
        item.setMensagem(String.format(SUCCESS_MESSAGE_TEMPLATE, "Boleto"));
    }

    private void atualizaItemComErroNaGeracaoDeBoleto(BaixaSaneparItem item, Exception exception) {
        // Only the slip is cleared; the previously generated debt and parcel stay attached to the
        // item.
        item.setBoleto(null);
        item.setSituacao(SituacaoItemSanepar.ERRO_GERACAO_BOLETO);
        item.setMensagem(String.format(ERROR_MESSAGE_TEMPLATE, "boleto", exception.getMessage()));
    }

    private boolean temDebitoGerado(BaixaSaneparItem item) {
        return Objects.nonNull(item.getDebito());
    }

}
