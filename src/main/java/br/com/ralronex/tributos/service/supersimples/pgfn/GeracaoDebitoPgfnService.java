/*
 * Turns one imported PGFN file item into a manual debt and records the outcome on that item's
 * dadosDebito. generateNovoDebito reads the year and month from the item's apuração period. It
 * picks the ISS or ICMS divida and tributo from the PgfnConfiguracao and fetches the default
 * correction form. It then builds a DebitoManualIssDTO with a single parcel and observations and
 * hands it to GeraDebitoService. The subdivision comes either from DebitoService's next value or
 * from month-based numbering, depending on a general parameter. The item is changed in place: on
 * success it gets the debt and DEBITO_GERADO; on any exception it gets ERRO_GERACAO_DEBITO and a
 * truncated message.
 */
package br.com.ralronex.tributos.service.supersimples.pgfn;

import static br.com.ralronex.core.enumerable.common.ModuloEnum.MODULO_TRIBUTARIO;
import static br.com.ralronex.tributos.domain.ParametroGeralEnum.DEBITO_ISS_MES_COMO_PARCELA;
import static br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoItemArquivoPgfn.DEBITO_GERADO;
import static br.com.ralronex.tributos.enums.supersimples.pgfn.SituacaoItemArquivoPgfn.ERRO_GERACAO_DEBITO;
import static br.com.ralronex.tributos.params.NextSubdividaValueParams.of;
import static java.lang.Boolean.TRUE;

import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaTributo;
import br.com.ralronex.tributos.domain.DividaTributoPK;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.Tributo;
import br.com.ralronex.tributos.domain.supersimples.pgfn.PgfnConfiguracao;
import br.com.ralronex.tributos.dto.DebitoManualIssDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.debito.DebitoSubdividaDTO;
import br.com.ralronex.tributos.dto.supersimples.pgfn.PgfnArquivoItemEntityDTO;
import br.com.ralronex.tributos.repository.DividaTributoRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.FormaCorrecaoService;
import br.com.ralronex.tributos.service.GeraDebitoService;
import br.com.ralronex.tributos.service.ParametroGeralService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Slf4j
@Service
@AllArgsConstructor(onConstructor = @__(@Autowired))
public class GeracaoDebitoPgfnService {

    private final ParametroGeralService parametroGeralService;

    private final DebitoService debitoService;

    private final GeraDebitoService geraDebitoService;

    private final ContextService contextService;

    private final DividaTributoRepository dividaTributoRepository;

    private final FormaCorrecaoService formaCorrecaoService;

    /**
     * Throws nothing: every exception from parsing, lookups or generation is logged at debug level
     * and turned into an error status on the item, so callers must read the item's situacao. If
     * generation returns an empty list, the item is left untouched.
     */
    public void generateNovoDebito(PgfnArquivoItemEntityDTO item, PgfnConfiguracao configuracao) {
        try {
            var dadosDebito = item.getDadosDebito();
            var periodoApuracao = dadosDebito.getPeriodoApuracao();
            // The period must start with a four-digit year, e.g. "202403" gives 2024; a shorter or
            // non-numeric value throws and ends in the catch block.
            var exercicioApuracao = Long.parseLong(periodoApuracao.substring(0, 4));
            // dividaConfigurada is the divida's code, used in the DTO and subdivision lookups,
            // while idDivida below is the entity id, which the correction-form lookup needs.
            var dividaConfigurada = fetchDividaConfigurada(dadosDebito.getTributo(), configuracao);
            var idDivida = fetchIdDividaConfigurada(dadosDebito.getTributo(), configuracao);
            var formaCorrecao =
                    formaCorrecaoService.getFormaCorrecaoPadrao(idDivida, configuracao.getEntidade(), exercicioApuracao).getId();
            var debitoManualIssDTO = createDebitoManualIssDTO(
                    item, configuracao, exercicioApuracao, dividaConfigurada, periodoApuracao, formaCorrecao);
            var dataVencimento = item.getDadosDebito().getVencimento();
            addParcelaToDebitoManual(debitoManualIssDTO, dataVencimento, item.getDadosDebito().getValor());
            addObservacoesToDebitoManual(debitoManualIssDTO, item);
            // Only the first debt of the returned list is recorded on the item.
            var debito = geraDebitoService.geraDebitoManualPgfn(debitoManualIssDTO).stream().findFirst();
            debito.ifPresent(value -> updateItemDadosDebito(item, value));
        } catch (Exception e) {
            // The exception is passed after the three placeholder arguments, so SLF4J also logs
            // its stack trace.
            log.debug("Erro ao gerar débito do PGFN para o registro: Arquivo: [{}] Dados: [{}]. Erro: [{}] ",
                    item.getDadosDebito().getPgfnArquivo().getId(), item.getDadosDebito().getId(), e.getMessage(), e);
            updateItemDadosDebitoComErroNaGeracaoDebito(item, e.getMessage());
        }
    }

    private DebitoManualIssDTO createDebitoManualIssDTO(PgfnArquivoItemEntityDTO item,
                                                        PgfnConfiguracao configuracao,
                                                        long exercicioApuracao,
                                                        Long dividaConfigurada,
                                                        String periodoApuracao,
                                                        Long formaCorrecao) {

        var debitoManualIssDTO = new DebitoManualIssDTO();
        // The DividaTributo is looked up by entity, year, divida and tributo codes, so it must
        // exist for the apuração year.
        debitoManualIssDTO.setTributo(fetchTributoConfigurado(configuracao, item.getDadosDebito().getTributo(), exercicioApuracao));
        debitoManualIssDTO.setExercicio(exercicioApuracao);
        debitoManualIssDTO.setBaixaAutomatica(TRUE);
        // The debtor's raw tipoCadastro code is converted to the enum here.
        debitoManualIssDTO.setTipoCadastro(TipoCadastro.fromValue(item.getDevedorPreferencial().getTipoCadastro()));
        debitoManualIssDTO.setCadastroGeral(item.getDevedorPreferencial().getCadastroGeral());
        debitoManualIssDTO.setDivida(dividaConfigurada);
        // May read a general parameter and existing subdivisions from the database before the DTO
        // is complete.
        debitoManualIssDTO.setSubDivida(fetchSubdivida(item, exercicioApuracao, dividaConfigurada, periodoApuracao));
        debitoManualIssDTO.setFormaCorrecao(formaCorrecao);
        // Launch and inclusion dates are both today, in the system default time zone.
        debitoManualIssDTO.setDataLancamento(LocalDate.now());
        debitoManualIssDTO.setDataInclusao(LocalDate.now());
        debitoManualIssDTO.setProgram("ArquivoPGFN");
        return debitoManualIssDTO;
    }

    /**
     * Each item yields exactly one parcel, numbered 1. Situation date and reference month and year
     * all come from the due date, e.g. due 2024-04-20 gives month 4, year 2024.
     */
    private void addParcelaToDebitoManual(DebitoManualIssDTO debitoManualIssDTO, LocalDate dataVencimento, BigDecimal valor) {
        var debitoManualParcelaDTO = new DebitoManualParcelaDTO();
        // each debt of the file has one parcel, its first (the debt's numeroParcela is 1)
        debitoManualParcelaDTO.setParcela(1L);
        debitoManualParcelaDTO.setDataVencimento(dataVencimento);
        debitoManualParcelaDTO.setValor(valor);
        debitoManualParcelaDTO.setDataSituacao(dataVencimento);
        debitoManualParcelaDTO.setMesReferencia(((long) dataVencimento.getMonth().getValue()));
        debitoManualParcelaDTO.setAnoReferencia(((long) dataVencimento.getYear()));
        debitoManualIssDTO.getParcelas().add(debitoManualParcelaDTO);
    }

    private void addObservacoesToDebitoManual(DebitoManualIssDTO debitoManualIssDTO, PgfnArquivoItemEntityDTO item) {
        // This traceability note is always added first, naming the dadosDebito id and the PGFN
        // file id.
        debitoManualIssDTO.getObservacoes().add(createObservacaoDTO(String.format("Débito gerado pela importação do arquivo PGFN pelos dados %d do arquivo %d", item.getDadosDebito().getId(), item.getDadosDebito().getPgfnArquivo().getId())));
        var fundamentoLegalPrincipal = item.getDadosDebito().getFundamentoLegalPrincipal();
        // Null or empty legal bases are skipped; isEmpty does not trim, so a whitespace-only text
        // is still added.
        if (Objects.nonNull(fundamentoLegalPrincipal) && !fundamentoLegalPrincipal.isEmpty()) {
            debitoManualIssDTO.getObservacoes().add(createObservacaoDTO(fundamentoLegalPrincipal));
        }
    }

    /**
     * Debt and parcel are cleared so that the error status is never paired with a debt reference.
     */
    private void updateItemDadosDebitoComErroNaGeracaoDebito(PgfnArquivoItemEntityDTO item, String message) {
        item.getDadosDebito().setDebito(null);
        item.getDadosDebito().setParcela(null);
        item.getDadosDebito().setSituacao(ERRO_GERACAO_DEBITO);
        item.getDadosDebito().setMensagem(truncateMessageItem(String.format("Erro ao gerar débito. Erro: %s", message)));
    }

    /**
     * Keeps at most the first 1000 characters; shorter messages are returned unchanged.
     */
    private String truncateMessageItem(String mensagem) {
        final int MAX_LENGTH = 1000;
        return mensagem.length() > MAX_LENGTH ? mensagem.substring(0, MAX_LENGTH) : mensagem;
    }

    private DebitoManualObservacaoDTO createObservacaoDTO(String observacao) {
        var observacaoDTO = new DebitoManualObservacaoDTO();
        observacaoDTO.setObservacao(observacao);
        return observacaoDTO;
    }

    /**
     * Uses the entity from ContextService, not the configuration's entity, to build the key.
     */
    private DividaTributo fetchTributoConfigurado(PgfnConfiguracao configuracao, long tributoId, long exercicioApuracao) {
        Divida divida = isDebitoIss(tributoId) ? configuracao.getDividaIss() : configuracao.getDividaIcms();
        Tributo tributo = isDebitoIss(tributoId) ? configuracao.getTributoIss() : configuracao.getTributoIcms();
        var dividaTributoPK = new DividaTributoPK();
        dividaTributoPK.setEntidade(contextService.getEntidadePrincipal());
        dividaTributoPK.setExercicio(exercicioApuracao);
        dividaTributoPK.setDivida(divida.getDivida());
        dividaTributoPK.setTributo(tributo.getTributo());
        return dividaTributoRepository.findOne(dividaTributoPK);
    }

    /**
     * Returns the divida code, not its id.
     */
    private Long fetchDividaConfigurada(Long tributo, PgfnConfiguracao configuracao) {
        return isDebitoIss(tributo) ? configuracao.getDividaIss().getDivida() : configuracao.getDividaIcms().getDivida();
    }

    private Long fetchIdDividaConfigurada(Long tributo, PgfnConfiguracao configuracao) {
        return isDebitoIss(tributo) ? configuracao.getDividaIss().getId() : configuracao.getDividaIcms().getId();
    }

    /**
     * Tributo ids 1 and 3 take the ISS branch; every other id takes ICMS.
     */
    private boolean isDebitoIss(Long tributo) {
        return tributo == 1 || tributo == 3;
    }

    /**
     * When the parameter is off, DebitoService supplies the next subdivision for the debtor, year
     * and divida. Otherwise the number is built from the period's month.
     */
    private Long fetchSubdivida(PgfnArquivoItemEntityDTO item, long exercicioApuracao, Long divida, String periodoApuracao) {
        var isUtilizaMesComoSubdivida = parametroGeralService.getParamValueAsBoolean(DEBITO_ISS_MES_COMO_PARCELA, MODULO_TRIBUTARIO.getValue());
        if (!isUtilizaMesComoSubdivida) {
            return debitoService.getNextValueSubdivida(of(item.getDevedorPreferencial().getTipoCadastro(),
                    item.getDevedorPreferencial().getCadastroGeral(), exercicioApuracao, divida));
        }
        // Characters five and six of the period are the month, e.g. "202403" gives 3 and a base
        // subdivision of 103.
        var mes = Long.parseLong(periodoApuracao.substring(4, 6));
        var subdividaMes = mes + 100L;
        // Existing subdivisions for the same debtor, year and divida are loaded to find the next
        // free one for this month.
        var debitoSubdividas = debitoService.getDebitoSubdividasByCompositeKey(item.getDevedorPreferencial().getTipoCadastro(),
                item.getDevedorPreferencial().getCadastroGeral(), exercicioApuracao, divida);
        return calculateProximaSubdividaByMes(subdividaMes, mes, debitoSubdividas);
    }

    // As subdívidas de um mês terminam com o número do mês; a próxima soma 100 à maior já existente igual ou acima da atual.
    private long calculateProximaSubdividaByMes(long subdividaAtual, long mes, List<DebitoSubdividaDTO> debitoSubdividas) {
        // Example for month 3: existing 203 and 403 give 503; 104 is ignored because it ends in
        // 04. With none at or above 103 the result is 103.
        return debitoSubdividas.stream()
                .filter(dto -> getDoisUltimosDigitos(dto.getSubdivida()) == mes && dto.getSubdivida() >= subdividaAtual)
                .map(DebitoSubdividaDTO::getSubdivida)
                .max(Long::compare)
                .map(maiorSubdivida -> maiorSubdivida + 100L)
                .orElse(subdividaAtual);

    }

    /**
     * E.g. 503 gives 3 and 212 gives 12, so a month's subdivisions are matched whatever their
     * hundreds.
     */
    private long getDoisUltimosDigitos(long valor) {
        return valor % 100;
    }

    /**
     * Stores the generated debt and its numeroParcela, then marks the item as generated.
     */
    private void updateItemDadosDebito(PgfnArquivoItemEntityDTO item, Debito debito) {
        item.getDadosDebito().setDebito(debito);
        item.getDadosDebito().setParcela(debito.getNumeroParcela());
        item.getDadosDebito().setSituacao(DEBITO_GERADO);
    }

}
