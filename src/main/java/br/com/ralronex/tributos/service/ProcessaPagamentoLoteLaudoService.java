/*
 * Handles an automatic-payment detail line whose nosso número points to a laudo.
 * verificarLoteSequencia checks that the laudo debt is configured and has a default revenue, and
 * records the outcome as a message on the detail. gerarDebitoEBoleto creates a single-installment
 * manual debt for the amount paid, issues a boleto for it and links both back to the detail. Both
 * methods change the BaixaAutomaticaDetalhe they receive in place and do not save it themselves.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.JobType;
import br.com.ralronex.tributos.domain.ModeloBoleto;
import br.com.ralronex.tributos.domain.OrigemEmissao;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoBloqueto;
import br.com.ralronex.tributos.domain.TipoOperacaoDebito;
import br.com.ralronex.tributos.domain.pagamento.BaixaAutomaticaDetalhe;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagem;
import br.com.ralronex.tributos.domain.tipomensagem.TipoMensagemEnum;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.GerarParcelasDebitoDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
@RequiredArgsConstructor
@Slf4j
public class ProcessaPagamentoLoteLaudoService {

    /**
     * Supplies the exercício and the laudo number decoded from the nosso número, the configured
     * debt code and the laudo's person.
     */
    private final LaudoMaringaService laudoMaringaService;
    private final CadastroAvulsoService cadastroAvulsoService;
    private final GeraDebitoService geraDebitoService;
    private final DividaService dividaService;
    private final GeraBoletoService geraBoletoService;
    /**
     * Used only to flush pending writes before the boleto is generated.
     */
    private final EntityManager entityManager;
    private final ModeloBoletoService modeloBoletoService;
    private final TipoMensagemService tipoMensagemService;

    /**
     * The checks run in order and the first failure decides the message. The entidade comes from
     * the detail's id, but the exercício is decoded from the nosso número. The same instance is
     * returned with situação, tipoMensagem and mensagem set.
     */
    public BaixaAutomaticaDetalhe verificarLoteSequencia(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {

        Long entidade = baixaAutomaticaDetalhe.getId().getEntidade();
        Long exercicio = laudoMaringaService.extrairExercicioLaudoByNossoNumero(baixaAutomaticaDetalhe.getNossoNumero());
        Long codigoDivida = laudoMaringaService.getParametroDividaLaudo();

        // Validação: parâmetro de dívida configurado
        if (Objects.isNull(codigoDivida)) {
            log.warn("Não há parametrização da Dívida do Laudo");
            // A missing debt parameter is reported as GUIA_NAO_ENCONTRADA with custom text rather
            // than the enum's description.
            return applyMensagem(baixaAutomaticaDetalhe,
                    TipoMensagemEnum.GUIA_NAO_ENCONTRADA,
                    "Não há parametrização da Dívida do Laudo");
        }

        // Validação: dívida existe para a entidade e exercício
        Optional<Divida> divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, codigoDivida);
        if (divida.isEmpty()) {
            log.warn("Dívida {} não encontrada para entidade {} e exercício {}", codigoDivida, entidade, exercicio);
            return applyMensagem(baixaAutomaticaDetalhe,
                                 TipoMensagemEnum.GUIA_NAO_ENCONTRADA,
                                 TipoMensagemEnum.GUIA_NAO_ENCONTRADA.getDescricao());
        }

        // Validação: receita padrão da dívida existe
        Optional<DividaTributo> dividaTributoPadrao = getDividaTributo(entidade, exercicio, codigoDivida);
        // getDividaTributo re-reads the debt, which was just shown to exist, so here it only tells
        // whether a default revenue is flagged.
        if (dividaTributoPadrao.isEmpty()) {
            log.warn("Receita padrão da dívida {} não encontrada para entidade {} e exercício {}", codigoDivida, entidade, exercicio);
            return applyMensagem(baixaAutomaticaDetalhe,
                                 TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA,
                                 TipoMensagemEnum.RECEITA_PADRAO_NAO_ENCONTRADA.getDescricao());
        }

        log.info("Dívida {} validada com sucesso para lote {}/{}", codigoDivida, baixaAutomaticaDetalhe.getId().getLote(), baixaAutomaticaDetalhe.getId().getExercicio());

        // For example, debt code 123 produces the text "Dívida 123 validada com sucesso".
        return applyMensagem(baixaAutomaticaDetalhe,
                TipoMensagemEnum.BOLETO_VALIDADO,
                String.format("Dívida %d validada com sucesso", codigoDivida));
    }

    /**
     * The debt is generated before the boleto because the boleto is built from the new debt id.
     * The parcela is set to 1 because generateDebito creates exactly one installment, and valor is
     * overwritten with the boleto's value.
     */
    public void gerarDebitoEBoleto(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        log.info("Iniciando geração de débito e boleto para nosso número {}", baixaAutomaticaDetalhe.getNossoNumero());

        DebitoIdDTO debitoGerado = generateDebito(baixaAutomaticaDetalhe);
        Bloqueto boleto = generateBoleto(debitoGerado);

        baixaAutomaticaDetalhe.setTipoOperacao(TipoOperacaoDebito.DEBITO_GERADO);
        baixaAutomaticaDetalhe.setIdDebitoOperacao(debitoGerado.getIdDebito());
        baixaAutomaticaDetalhe.setParcelaOperacao(1L);
        baixaAutomaticaDetalhe.setBoleto(boleto);
        baixaAutomaticaDetalhe.setValor(boleto.getValorBloqueto());

        log.info("Débito e boleto gerados com sucesso para nosso número {}", baixaAutomaticaDetalhe.getNossoNumero());
    }

    private Bloqueto generateBoleto(DebitoIdDTO debitoGerado) {
        log.info("Gerando boleto para débito {}", debitoGerado.getIdDebito());

        // The boleto model comes from the sequência configuration, not from the detail.
        ModeloBoleto modeloBoleto = modeloBoletoService.retornarConfiguracaoModeloBoletoSequencia();

        // Sends pending changes, including the debt just written by geraDebitoManual, to the
        // database within the current transaction before boleto generation runs.
        entityManager.flush();

        DebitoParcelaDTO debitoParcelaDTO = new DebitoParcelaDTO();
        debitoParcelaDTO.setIdDebito(debitoGerado.getIdDebito());
        debitoParcelaDTO.setParcela(1L);

        GeraBoletoDTO geraBoletoDTO = new GeraBoletoDTO();
        geraBoletoDTO.setOrigemEmissao(OrigemEmissao.AISE);
        // The boleto is built for installment 1 of the new debt, without acréscimos and without
        // registration.
        geraBoletoDTO.setTipoBoleto(TipoBloqueto.PARCELADO);
        geraBoletoDTO.setDebitos(Collections.singletonList(debitoParcelaDTO));
        geraBoletoDTO.setModeloBoleto(modeloBoleto);
        geraBoletoDTO.setCalcularAcrescimos(Boolean.FALSE);
        geraBoletoDTO.setGeraBoletoSemRegistro(Boolean.TRUE);

        // Only the first generated boleto is kept. An empty result throws IllegalStateException,
        // and as an unchecked exception it marks the surrounding transaction for rollback.
        Bloqueto boleto = geraBoletoService.geraBoleto(geraBoletoDTO).stream().findFirst().orElseThrow(() -> {
            log.error("Erro ao gerar boleto para débito {}", debitoGerado.getIdDebito());
            return new IllegalStateException("Erro ao gerar boleto");
        });

        // Set on the returned boleto after generation. This method does not save it.
        boleto.setUtilizaValorBloqueto(Boolean.TRUE);

        return boleto;
    }

    /**
     * Throws EloValidationException when the debt is missing. Otherwise it returns the first
     * tributo flagged as receita padrão, or an empty Optional when none is flagged. If several are
     * flagged, the order of getTributos decides which one is chosen.
     */
    private Optional<DividaTributo> getDividaTributo(Long entidade, Long exercicio, Long codigoDivida) { 
        Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(entidade, exercicio, codigoDivida)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Dívida %d não encontrada no exercício %d para entidade %d", codigoDivida, exercicio, entidade)));

        return divida.getTributos().stream()
                .filter(DividaTributo::getReceitaPadrao)
                .findFirst();
    }

    /**
     * Builds a manual debt for the laudo decoded from the nosso número. The debt's exercício is
     * the laudo's, while the entidade comes from the detail's id. The laudo's person is turned
     * into an existing or new avulso cadastro. The amount paid becomes the value of the single
     * tributo, which is spread over one installment due on the detail's due date.
     */
    private DebitoIdDTO generateDebito(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe) {
        String nossoNumero = baixaAutomaticaDetalhe.getNossoNumero();
        Long laudo = laudoMaringaService.extrairNumeroLaudoByNossoNumero(nossoNumero);
        Long exercicio = laudoMaringaService.extrairExercicioLaudoByNossoNumero(nossoNumero);
        Long codigoDivida = laudoMaringaService.getParametroDividaLaudo();

        log.info("Gerando débito para laudo {} / exercício {}, nosso número {}", laudo, exercicio, nossoNumero);

        Pessoa pessoa = laudoMaringaService.findPessoaByLaudoMaringa(laudo, exercicio);
        // The request DTO carries only the identifying fields copied from the person, for use if a
        // cadastro must be created.
        CadastroGeral cadastro = cadastroAvulsoService.obterOuCriarCadastroAvulso(pessoa, buildIncluirPessoaRequestDTO(pessoa));

        DividaTributo dividaTributo = getDividaTributo(baixaAutomaticaDetalhe.getId().getEntidade(), exercicio, codigoDivida)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não foi possível encontrar o tributo padrão da dívida %d/%d.", codigoDivida, exercicio)));

        List<DebitoManualTributoDTO> tributos = buildDebitoManualTributoDTO(dividaTributo, baixaAutomaticaDetalhe.getValorPago());
        // The installments are calculated by geraDebitoService from the single tributo, so their
        // values follow from the amount paid.
        List<DebitoManualParcelaDTO> parcelas = geraDebitoService.gerarParcelas(buildGerarParcelasDebitoDTO(tributos, baixaAutomaticaDetalhe.getDataVencimento()));

        // This uses the lote's own exercício, which may differ from the laudo exercício used for
        // the debt. For example, lote 15, exercício 40, sequência 3 gives "lote 15/40 sequência
        // 3".
        String observacao = String.format("Débito gerado pela baixa automática de lote %d/%d sequência %d",
                baixaAutomaticaDetalhe.getId().getLote(),
                baixaAutomaticaDetalhe.getId().getExercicio(),
                baixaAutomaticaDetalhe.getId().getSequenciaArquivo());

        // The launch date and the inclusion date are both the lote's movement date, and the
        // programa marks the debt as created by BAIXA_AUTOMATICA.
        DebitoManualDTO debitoManualDTO = DebitoManualDTO.builder()
                .exercicio(exercicio)
                .tipoCadastro(cadastro.getTipoCadastro())
                .cadastroGeral(cadastro.getCadastroGeral())
                .divida(codigoDivida)
                .dataLancamento(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento())
                .dataInclusao(baixaAutomaticaDetalhe.getPagamentoLote().getDataMovimento())
                .programa(JobType.BAIXA_AUTOMATICA.getTipo())
                .parcelas(parcelas)
                .tributos(tributos)
                .observacoes(List.of(DebitoManualObservacaoDTO.of(observacao)))
                .build();

        return geraDebitoService.geraDebitoManual(debitoManualDTO); 
    }

    private IncluirPessoaRequestDTO buildIncluirPessoaRequestDTO(Pessoa pessoa) {
        IncluirPessoaRequestDTO incluirPessoaRequestDTO = new IncluirPessoaRequestDTO();
        incluirPessoaRequestDTO.setTipoPessoa(pessoa.getTipoPessoa());
        incluirPessoaRequestDTO.setCnpjCpf(pessoa.getCnpjCpf());
        incluirPessoaRequestDTO.setNome(pessoa.getNome());
        incluirPessoaRequestDTO.setNomeFantasia(pessoa.getNomeFantasia());
        return incluirPessoaRequestDTO;
    }
    
    /**
     * Builds a single entry that takes its tributo code and ordem from the default revenue and its
     * value from the whole amount given.
     */
    private List<DebitoManualTributoDTO> buildDebitoManualTributoDTO(DividaTributo dividaTributo, BigDecimal valorTributo) {
        DebitoManualTributoDTO debitoManualTributoDTO = new DebitoManualTributoDTO();
        debitoManualTributoDTO.setTributo(dividaTributo.getTributo().getTributo());
        debitoManualTributoDTO.setOrdem(dividaTributo.getOrdem());
        debitoManualTributoDTO.setValorTributo(valorTributo);
        return List.of(debitoManualTributoDTO);
    }

    /**
     * Requests one installment starting at number 1. This matches the parcela 1 used for the
     * boleto and for setParcelaOperacao.
     */
    private GerarParcelasDebitoDTO buildGerarParcelasDebitoDTO(List<DebitoManualTributoDTO> tributos, LocalDate dataVencimento) {
        GerarParcelasDebitoDTO gerarParcelasDebitoDTO = new GerarParcelasDebitoDTO();
        gerarParcelasDebitoDTO.setParcelaInicial(1L);
        gerarParcelasDebitoDTO.setQuantidadeParcelas(1L);
        gerarParcelasDebitoDTO.setDataVencimentoInicial(dataVencimento);
        gerarParcelasDebitoDTO.setTributos(tributos);
        return gerarParcelasDebitoDTO;
    }

    /**
     * The situação is taken from the classificação of the looked-up TipoMensagem, so the detail's
     * status depends on how that message type is classified. The free text in msg is stored as the
     * mensagem.
     */
    private BaixaAutomaticaDetalhe applyMensagem(BaixaAutomaticaDetalhe baixaAutomaticaDetalhe, TipoMensagemEnum mensagem, String msg) {
        TipoMensagem tipoMensagem = tipoMensagemService.findTipoMensagem(mensagem);
        baixaAutomaticaDetalhe.setSituacao(tipoMensagem.getClassificacao());
        baixaAutomaticaDetalhe.setTipoMensagem(tipoMensagem);
        baixaAutomaticaDetalhe.setMensagem(msg);
        return baixaAutomaticaDetalhe;
    }
}
