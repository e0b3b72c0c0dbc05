/*
 * Evaluates whether one CNPJ in a Simples Nacional sweep has registration or fiscal pendencies,
 * records the outcome, and builds the zipped file of barred CNPJs for upload.
 * processarVarreduraBatch builds a situation record and runs avaliarPendencias on the item. It
 * then either attaches a vedados entry (INICIAL or COMPLEMENTAR with pendencies) or deletes
 * existing ones (EXCLUSAO without pendencies). Pendency evaluation reads mobiliário registrations
 * and their answers from the step-scoped cache, which must already be loaded, and queries the
 * repository for extra registrations and debt occurrences. uploadArquivoCnpjVedados turns each
 * CNPJ's stored pendency flags into motive codes on its detail line.
 */
package br.com.ralronex.tributos.service.supersimples;

import br.com.ralronex.arquivos.client.ArquivoClient;
import br.com.ralronex.arquivos.domain.Arquivo;
import br.com.ralronex.arquivos.domain.request.ArquivoNovoRequest;
import br.com.ralronex.arquivos.domain.support.ContentType;
import br.com.ralronex.arquivos.domain.support.Tenant;
import br.com.ralronex.console.dto.Modulo;
import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.multitenant.filter.TenantContextHolder;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.camposdinamicos.Alternativa;
import br.com.ralronex.tributos.domain.camposdinamicos.Resposta;
import br.com.ralronex.tributos.domain.mobiliario.CadastroMobiliario;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacao;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoCnpj;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacao;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoSituacaoId;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVedados;
import br.com.ralronex.tributos.domain.supersimples.SuperSimplesSolicitacaoVedadosId;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCadastroDTO;
import br.com.ralronex.tributos.dto.supersimples.SuperSimplesSolicitacaoCnpjDTO;
import br.com.ralronex.tributos.enums.supersimples.TipoOperacaoSuperSimplesSolicitacao;
import br.com.ralronex.tributos.record.PendenciasCnpjIrregularidadesSimplesNacional;
import br.com.ralronex.tributos.repository.supersimples.ConsultaSuperSimplesCNPJVarreduraAnualRepository;
import br.com.ralronex.tributos.repository.supersimples.SuperSimplesSolicitacaoVedadosRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.resolvers.ResolversHandler;
import br.com.ralronex.tributos.util.ListUtils;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class ProcessamentoSuperSimplesService {

    private static final String MENSAGEM_CADASTRO_NAO_ENCONTRADO = "CNPJ não possui cadastro(s)";
    private static final String MENSAGEM_CNPJ_NAO_POSSUI_MOBILIARIOS = "CNPJ não possui cadastro(s) ativos ou não possui cadastros mobiliários";
    private static final String MENSAGEM_PROTOCOLO_REDESIM_PENDENTE = "Protocolo RedeSim pendente";
    /**
     * Situation codes whose mobiliário registrations are dropped before any pendency check;
     * registrations with any other code count as not closed.
     */
    private static final Set<Long> SITUACOES_MOBILIARIO_ENCERRADAS = Set.of(5L, 6L, 7L);
    private static final String IDENTIFICADOR_CAMPO_SITUACAO_CADASTRAL_REDESIM = "sit.cad.redesim";
    /**
     * Alternative code that, when chosen for the field named by
     * IDENTIFICADOR_CAMPO_SITUACAO_CADASTRAL_REDESIM, makes the RedeSim protocol count as pending.
     */
    private static final Long CODIGO_ALTERNATIVA_INSCRICAO_REDESIM_APENAS_CMC = 1L;

    /**
     * Motive codes chosen by getCodigosMotivoIrregularidade; both pendencies together yield only
     * code 3, never 1 and 2 side by side.
     */
    public static final Long CODIGO_MOTIVO_PENDENCIA_CADASTRAL = 1L;
    public static final Long CODIGO_MOTIVO_PENDENCIA_FISCAL = 2L;
    public static final Long CODIGO_MOTIVO_PENDENCIA_CADASTRAL_E_FISCAL = 3L;

    private final ConsultaSuperSimplesCNPJVarreduraAnualRepository superSimplesCNPJVarreduraAnualRepository;
    private final SuperSimplesSolicitacaoVedadosRepository superSimplesSolicitacaoVedadosRepository;
    private final ProcessamentoVarreduraSuperSimplesCache processamentoVarreduraSuperSimplesCache;
    private final ParametroGeralService parametroGeralService;
    private final ResolversHandler resolversHandler;
    private final EntityManager entityManager;
    private final ContextService contextService;

    /**
     * Builds the situation for one CNPJ item and fills it from avaliarPendencias; the returned
     * entity is not saved here, so persisting it is left to the caller. An empty occurrence text
     * means no pendency was found, and in that branch the pendency flags are left unset.
     */
    public SuperSimplesSolicitacaoSituacao processarVarreduraBatch(SuperSimplesSolicitacaoCnpj item,
        Long idSolicitacao,
        long sequenciaVarredura,
        TipoOperacaoSuperSimplesSolicitacao tipoOperacao) {

        // getReference yields a JPA proxy for the request without loading its row, which is enough
        // to serve as part of the composite keys built below.
        SuperSimplesSolicitacao solicitacao = entityManager.getReference(SuperSimplesSolicitacao.class, idSolicitacao);

        var superSimplesSolicitacaoSituacao = createSolicitacaoSituacao(solicitacao,
            sequenciaVarredura,
            item.getId().getSequencia(), tipoOperacao.getDescricao());

        var pendencias = avaliarPendencias(item);

        if (pendencias.ocorrencia().isEmpty()) {
            superSimplesSolicitacaoSituacao.setOcorrencia(null);
            processarSolicitacaoSemOcorrencia(item, solicitacao, item.getId().getSequencia(), tipoOperacao);
        } else {
            superSimplesSolicitacaoSituacao.setOcorrencia(pendencias.ocorrencia());
            superSimplesSolicitacaoSituacao.setPendenciaCadastral(pendencias.pendenciaCadastral());
            superSimplesSolicitacaoSituacao.setPendenciaFiscal(pendencias.pendenciaFiscal());

            processarSolicitacaoComOcorrencia(superSimplesSolicitacaoSituacao,
                item,
                solicitacao,
                sequenciaVarredura,
                item.getId().getSequencia(),
                tipoOperacao
            );
        }
        return superSimplesSolicitacaoSituacao;
    }

    /**
     * Only EXCLUSAO acts on a CNPJ without pendencies: its vedados rows for this request, item
     * sequence and CNPJ are removed, while INICIAL and COMPLEMENTAR record nothing.
     */
    public void processarSolicitacaoSemOcorrencia(SuperSimplesSolicitacaoCnpj item,
        SuperSimplesSolicitacao solicitacao,
        long sequencia,
        TipoOperacaoSuperSimplesSolicitacao tipoOperacao) {
        if (TipoOperacaoSuperSimplesSolicitacao.EXCLUSAO.equals(tipoOperacao)) {
            deletarSolicitacaoVedado(solicitacao.getId(), sequencia, item.getCnpj());
        }
    }

    /**
     * For INICIAL or COMPLEMENTAR, a new vedados entry is linked to the situation in both
     * directions; an EXCLUSAO that still has pendencies adds nothing and deletes nothing.
     */
    public void processarSolicitacaoComOcorrencia(SuperSimplesSolicitacaoSituacao superSimplesSolicitacaoSituacao,
        SuperSimplesSolicitacaoCnpj item,
        SuperSimplesSolicitacao solicitacao,
        long sequenciaVarredura,
        long sequencia,
        TipoOperacaoSuperSimplesSolicitacao tipoOperacao) {

        if (TipoOperacaoSuperSimplesSolicitacao.INICIAL.equals(tipoOperacao)
            || TipoOperacaoSuperSimplesSolicitacao.COMPLEMENTAR.equals(tipoOperacao)) {
            SuperSimplesSolicitacaoVedados superSimplesSolicitacaoVedados = createSolicitacaoVedados(solicitacao,
                sequenciaVarredura,
                sequencia, item.getCnpj());

            superSimplesSolicitacaoVedados.setSolicitacaoSituacao(superSimplesSolicitacaoSituacao);
            superSimplesSolicitacaoSituacao.getVedados().add(superSimplesSolicitacaoVedados);
        }
    }

    /**
     * Deletes every vedados row matching request id, sequence and CNPJ; an empty match list makes
     * deleteAll do nothing.
     */
    public void deletarSolicitacaoVedado(Long idSolicitacao, long sequencia, String cnpj) {
        List<SuperSimplesSolicitacaoVedados> vedadosList = superSimplesSolicitacaoVedadosRepository.findByIdSolicitacaoIdAndIdSequenciaAndCnpj(
            idSolicitacao, sequencia, cnpj);
        superSimplesSolicitacaoVedadosRepository.deleteAll(vedadosList);
    }

    /**
     * Both factories key their entity by request, sweep sequence and item sequence, so a situation
     * and its vedados entries share the same key values.
     */
    public SuperSimplesSolicitacaoSituacao createSolicitacaoSituacao(SuperSimplesSolicitacao solicitacao,
        Long sequenciaVarredura,
        Long sequencia, String tipoOperacao) {

        SuperSimplesSolicitacaoSituacaoId superSimplesSolicitacaoSituacaoId = new SuperSimplesSolicitacaoSituacaoId();
        superSimplesSolicitacaoSituacaoId.setSolicitacao(solicitacao);
        superSimplesSolicitacaoSituacaoId.setSequenciaVarredura(sequenciaVarredura);
        superSimplesSolicitacaoSituacaoId.setSequencia(sequencia);

        SuperSimplesSolicitacaoSituacao superSimplesSolicitacaoSituacao = new SuperSimplesSolicitacaoSituacao();
        superSimplesSolicitacaoSituacao.setId(superSimplesSolicitacaoSituacaoId);
        superSimplesSolicitacaoSituacao.setTipoOperacao(tipoOperacao);

        return superSimplesSolicitacaoSituacao;
    }

    public SuperSimplesSolicitacaoVedados createSolicitacaoVedados(SuperSimplesSolicitacao solicitacao,
        Long sequenciaVarredura,
        Long sequencia, String cnpj) {

        SuperSimplesSolicitacaoVedadosId superSimplesSolicitacaoVedadosId = new SuperSimplesSolicitacaoVedadosId();
        superSimplesSolicitacaoVedadosId.setSolicitacao(solicitacao);
        superSimplesSolicitacaoVedadosId.setSequenciaVarredura(sequenciaVarredura);
        superSimplesSolicitacaoVedadosId.setSequencia(sequencia);

        SuperSimplesSolicitacaoVedados superSimplesSolicitacaoVedados = new SuperSimplesSolicitacaoVedados();
        superSimplesSolicitacaoVedados.setId(superSimplesSolicitacaoVedadosId);
        superSimplesSolicitacaoVedados.setCnpj(cnpj);

        return superSimplesSolicitacaoVedados;
    }

    /**
     * Splits on " - " and rejoins, keeping first occurrences in order. Example: " - A - B - A"
     * splits to ["", "A", "B", "A"], the set keeps "", "A", "B", and the result is " - A - B", so
     * the leading separator survives; an empty input returns an empty string. A debt text that
     * itself contains " - " is deduplicated part by part.
     */
    private String retiraDuplicacao(String ocorrencias) {
        String[] partes = ocorrencias.split(" - ");
        LinkedHashSet<String> ocorrenciasSemDuplicacao = new LinkedHashSet<>();
        Collections.addAll(ocorrenciasSemDuplicacao, partes);
        return String.join(" - ", ocorrenciasSemDuplicacao);
    }

    public List<SuperSimplesSolicitacaoCadastroDTO> getCadastrosMobiliarios(SuperSimplesSolicitacaoCnpj item) {
        return processamentoVarreduraSuperSimplesCache.getCadastrosMobiliarios(item.getCnpj());
    }

    public String getOcorrencia(SuperSimplesSolicitacaoCnpj item) {
        return avaliarPendencias(item).ocorrencia();
    }

    /**
     * Builds the occurrence text by appending " - " plus a message for each pendency found, then
     * removes repeats. A registration pendency comes from having no open mobiliário registration,
     * a pending RedeSim protocol, or no registration at all after optionally adding the
     * repository's extra ones. A fiscal pendency comes from any non-empty debt occurrence on any
     * registration checked.
     */
    private PendenciasCnpjIrregularidadesSimplesNacional avaliarPendencias(SuperSimplesSolicitacaoCnpj item) {
        var entidade = contextService.getEntidadePrincipalInfo();
        var isValidaTodosCadastros = parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.VALIDA_TODOS_CADASTROS_CNPJ_VEDADO);

        var cadastrosMobiliariosNaoEncerrados = getCadastrosMobiliarios(item).stream()
            .filter(cadastro -> !SITUACOES_MOBILIARIO_ENCERRADAS.contains(cadastro.getTipoSituacaoMobiliario()))
            .toList();

        boolean pendenciaCadastral = false;
        var ocorrenciaCadastros = new StringBuilder();

        // With no open registration and the parameter off, the combined list below is also empty,
        // so this message and MENSAGEM_CADASTRO_NAO_ENCONTRADO are both appended.
        if (cadastrosMobiliariosNaoEncerrados.isEmpty()) {
            pendenciaCadastral = true;
            ocorrenciaCadastros.append(" - ").append(MENSAGEM_CNPJ_NAO_POSSUI_MOBILIARIOS);
        }

        if (isProtocoloRedeSimPendente(cadastrosMobiliariosNaoEncerrados)) {
            pendenciaCadastral = true;
            ocorrenciaCadastros.append(" - ").append(MENSAGEM_PROTOCOLO_REDESIM_PENDENTE);
        }

        // Copied into a mutable list because Stream.toList returns an unmodifiable one and addAll
        // may follow.
        var cadastros = new ArrayList<>(cadastrosMobiliariosNaoEncerrados);

        // Boolean.TRUE.equals treats a null parameter value as false.
        if (Boolean.TRUE.equals(isValidaTodosCadastros)) {
            cadastros.addAll(superSimplesCNPJVarreduraAnualRepository.loadCadastros(item, false));
        }

        if (isCnpjSemCadastros(cadastros)) {
            pendenciaCadastral = true;
            ocorrenciaCadastros.append(" - ").append(MENSAGEM_CADASTRO_NAO_ENCONTRADO);
        }

        boolean pendenciaFiscal = false;
        // One repository query per registration, each dated today in the system zone; a
        // registration present in both sources is queried twice, and its repeated message is
        // merged by retiraDuplicacao.
        for (SuperSimplesSolicitacaoCadastroDTO cadastro : cadastros) {
            String ocorrenciaDebito = superSimplesCNPJVarreduraAnualRepository.loadOcorrencia(entidade.getId(),
                cadastro.getTipoCadastro(), cadastro.getCadastroGeral(), LocalDate.now(ZoneId.systemDefault()),
                isValidaTodosCadastros);
            if (ocorrenciaDebito != null && !ocorrenciaDebito.isEmpty()) {
                ocorrenciaCadastros
                    .append(" - ")
                    .append(ocorrenciaDebito);
                pendenciaFiscal = true;
            }
        }

        String ocorrencia = retiraDuplicacao(ocorrenciaCadastros.toString());

        return new PendenciasCnpjIrregularidadesSimplesNacional(ocorrencia, pendenciaCadastral, pendenciaFiscal);
    }

    /**
     * True if any open registration has a cached entity whose RedeSim situation answer equals
     * CODIGO_ALTERNATIVA_INSCRICAO_REDESIM_APENAS_CMC; registrations missing from the cache are
     * skipped.
     */
    private boolean isProtocoloRedeSimPendente(List<SuperSimplesSolicitacaoCadastroDTO> cadastrosMobiliariosAtivos) {
        return cadastrosMobiliariosAtivos.stream()
            .map(SuperSimplesSolicitacaoCadastroDTO::getCadastroGeral)
            .map(processamentoVarreduraSuperSimplesCache::getCadastroMobiliarioComRespostas)
            .flatMap(Optional::stream)
            .anyMatch(this::isRespostaSituacaoRedeSimApenasCmc);
    }

    /**
     * Only the first answer whose field identifier matches, ignoring case, is checked; no matching
     * answer, or an answer without an alternative or code, gives false.
     */
    private boolean isRespostaSituacaoRedeSimApenasCmc(CadastroMobiliario cadastroMobiliario) {
        return cadastroMobiliario.getRespostasMobiliarios()
            .stream()
            .filter(resposta -> IDENTIFICADOR_CAMPO_SITUACAO_CADASTRAL_REDESIM.equalsIgnoreCase(resposta.getCampo().getIdentificador()))
            .findFirst()
            .map(Resposta::getAlternativa)
            .map(Alternativa::getCodigo)
            .map(CODIGO_ALTERNATIVA_INSCRICAO_REDESIM_APENAS_CMC::equals)
            .orElse(false);
    }

    public boolean isCnpjSemCadastros(List<SuperSimplesSolicitacaoCadastroDTO> cadastros) {
        return cadastros.isEmpty();
    }

    /**
     * Null flags count as false. Example: cadastral true and fiscal null returns [1]; both false
     * returns an empty list, so that CNPJ's detail line gets no motive code.
     */
    public List<Long> getCodigosMotivoIrregularidade(Boolean pendenciaCadastral, Boolean pendenciaFiscal) {
        boolean cadastral = Boolean.TRUE.equals(pendenciaCadastral);
        boolean fiscal = Boolean.TRUE.equals(pendenciaFiscal);

        if (cadastral && fiscal) {
            return List.of(CODIGO_MOTIVO_PENDENCIA_CADASTRAL_E_FISCAL);
        }

        if (cadastral) {
            return List.of(CODIGO_MOTIVO_PENDENCIA_CADASTRAL);
        }

        if (fiscal) {
            return List.of(CODIGO_MOTIVO_PENDENCIA_FISCAL);
        }

        return List.of();
    }

    /**
     * Writes the header, one detail per CNPJ with its motive codes, then the footer, and finalizes
     * the file before its output bytes are read. The bytes are uploaded as a zip under the current
     * tenant, and the created file record is returned.
     */
    public Arquivo uploadArquivoCnpjVedados(String tipoOperacao, List<SuperSimplesSolicitacaoCnpjDTO> solicitacaoCnpjs) {
        log.debug("Iniciando geração do arquivo cnpj vedados {} do super simples", tipoOperacao);
        String codigoTomMunicipio = getCodigoTomMunicipio();
        var arquivoCnpjVedados = new ArquivoCnpjVedadosSuperSimples(tipoOperacao, codigoTomMunicipio);

        arquivoCnpjVedados.gerarCabecalho();

        final int quantidadeTotalCnpjs = solicitacaoCnpjs.size();

        ListUtils.forEachWithCounter(solicitacaoCnpjs, (index, item) -> {
            log.trace("Inserindo dados do item {}/{}", index, quantidadeTotalCnpjs);
            arquivoCnpjVedados.gerarDetalhe(
                item.getCnpj(),
                getCodigosMotivoIrregularidade(item.getPendenciaCadastral(), item.getPendenciaFiscal())
            );
        });

        arquivoCnpjVedados.gerarRodape();
        arquivoCnpjVedados.finalizarGeracaoArquivo();
        log.debug("Finalizou montagem do arquivo cnpj vedados {} do super simples", tipoOperacao);

        ArquivoNovoRequest arquivoNovoRequest = ArquivoNovoRequest.builder(Tenant.create(TenantContextHolder.getCurrentTenantId()),
                Modulo.OXY_TRIBUTOS)
            .fileName(arquivoCnpjVedados.getNomeArquivo())
            .content(new ByteArrayInputStream(arquivoCnpjVedados.getOutStream().toByteArray()))
            .contentType(ContentType.APPLICATION_ZIP)
            .build();

        Arquivo arquivo = resolveArquivoClient().criarArquivo(arquivoNovoRequest);
        log.debug("Finalizado upload para o s3 do arquivo cnpj vedados {} do super simples", tipoOperacao);

        return arquivo;
    }

    /**
     * Municipality code read from the general parameters of the tax module and passed to the
     * file's constructor.
     */
    private String getCodigoTomMunicipio() {
        return parametroGeralService.getParamValueAsString(ParametroGeralEnum.CODIGO_TOM_MUNICIPIO,
            ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    private ArquivoClient resolveArquivoClient() {
        return resolversHandler.getArquivoClientMinio();
    }

}
