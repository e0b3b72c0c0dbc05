/*
 * Manages the per-recipient records of a communication ("comunicado cadastro"), each keyed by
 * entidade, exercicio, idComunicado and sequencia. It covers searching with RSQL, validating the
 * notification address, cancelling, editing the acknowledgement date, generating a payment slip,
 * printing through the external report service, and emailing the printed document. Printing, and
 * emailing that calls it, move a record to IMPRESSO. Slip generation moves it to
 * PRONTO_PARA_IMPRESSAO, SITUACAO_DEBITO or ERRO_BOLETO. Address validation also recomputes a flag
 * on the parent comunicado telling whether all of its notifications are validated. Parent and
 * report lookups go through the repositories on each call; the service keeps no mutable state of
 * its own.
 */
package br.com.ralronex.tributos.service.comunicado;

import br.com.ralronex.core.common.dto.MailResultInfo;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.mail.MailService;
import br.com.ralronex.core.mail.impl.AttachmentData;
import br.com.ralronex.core.mail.impl.MailParams;
import br.com.ralronex.core.rsql.RsqlSpecification;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Bloqueto;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoCadastro;
import br.com.ralronex.tributos.domain.ComunicadoCadastroId;
import br.com.ralronex.tributos.domain.ComunicadoCadastroNotificacaoEmail;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.ConsultaDebito;
import br.com.ralronex.tributos.domain.TipoFiltroNotificacaoComunicado;
import br.com.ralronex.tributos.domain.TipoNotificacaoComunicado;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.ComunicadoCadastroDto;
import br.com.ralronex.tributos.dto.DebitoParcelaDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTO;
import br.com.ralronex.tributos.dto.GeraBoletoDTOFactory;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SituacaoComunicadoCadastro;
import br.com.ralronex.tributos.dto.SituacaoNotificacaoComunicadoCadastro;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoCadastroEdicaoRequest;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoCadastroGeraBoletoRequest;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeNotificacoesFilterDTO;
import br.com.ralronex.tributos.dto.comunicadocadastro.ComunicadoEfetividadeRelatorioDTO;
import br.com.ralronex.tributos.dto.simam.NotificacaoComunicadoContribuinteDTO;
import br.com.ralronex.tributos.report.loader.ComunicadoParamLoader;
import br.com.ralronex.tributos.repository.ComunicadoCadastroRepository;
import br.com.ralronex.tributos.repository.ComunicadoRepository;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.comunicado.ComunicadoCadastroNotificacaoEmailRepository;
import br.com.ralronex.tributos.service.ConsultaDebitoBatchService;
import br.com.ralronex.tributos.service.GeraBoletoService;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;
import br.com.ralronex.tributos.specs.ComunicadoCadastroSpecifications;
import br.com.ralronex.tributos.util.AmbienteUtils;

import com.google.common.collect.Sets;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.web.server.ResponseStatusException;

/**
 * Spring service built on the generic CrudService for ComunicadoCadastro; every collaborator is
 * injected through the Lombok-generated constructor over the final fields.
 */
@Slf4j
@Service
@RequiredArgsConstructor
public class ComunicadoCadastroService extends CrudService<ComunicadoCadastro, ComunicadoCadastroId> {

    private final ComunicadoCadastroRepository comunicadoCadastroRepository;

    private final ComunicadoRepository comunicadoRepository;

    /**
     * Used only to build the RsqlSpecification that turns the remaining free-text search into JPA
     * criteria.
     */
    private final EntityManager em;

    private final AiseRelatorioService aiseRelatorioService;

    private final ComunicadoParamLoader comunicadoParamLoader;

    private final GeraBoletoService geraBoletoService;

    private final CalculoAcrescimoService calculoAcrescimoService;

    private final ConsultaDebitoBatchService consultaDebitoBatchService;

    private final DebitoRepository debitoRepository;

    /**
     * Read by AmbienteUtils to decide whether email may go to any address or only to restricted
     * ones.
     */
    private final ConfigurableEnvironment environment;

    private final ComunicadoCadastroNotificacaoEmailRepository comunicadoCadastroNotificacaoEmailRepository;

    private final MailService mailService;

    /**
     * Pulls the virtual filter cienciaRegistrada out of an RSQL string, capturing the operator (==
     * or !=) and the literal (true or false) together with an optional leading and trailing "and",
     * so the rest of the expression stays valid once the match is removed.
     */
    private static final Pattern CIENCIA_REGISTRADA_PATTERN =
            Pattern.compile("\\s*(?:and\\s*)?cienciaRegistrada(==|!=)(true|false)(?:\\s*and\\s*)?");

    /**
     * Paged search that returns DTOs; it shares its filter building with findByRsql, which returns
     * entities in the given sort order without paging.
     */
    public Page<ComunicadoCadastroDto> findByRsqlComunicadoCadastro(final Long entidade,
                                                                    final Long exercicio,
                                                                    final Long idComunicado,
                                                                    final String search,
                                                                    final Pageable pageable) {
        final Specification<ComunicadoCadastro> specification =
                getComunicadoCadastroSpecification(entidade, exercicio, idComunicado, search);

        return comunicadoCadastroRepository.findAll(specification, pageable).map(ComunicadoCadastroDto::from);
    }

    public List<ComunicadoCadastro> findByRsql(final Long entidade, final Long exercicio, final Long idComunicado, final String search,
                                               final Sort sort) {
        final Specification<ComunicadoCadastro> specification =
                getComunicadoCadastroSpecification(entidade, exercicio, idComunicado, search);
        return comunicadoCadastroRepository.findAll(specification, sort);
    }

    /**
     * Runs in one transaction, so the record update and the parent's validation flag are committed
     * together.
     */
    @Transactional
    public ComunicadoCadastroDto validateEnderecoNotificacao(Long entidade, Long exercicio, Long idComunicado, Long sequencia) {
        final ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);
        final Comunicado comunicado = new Comunicado();
        comunicado.setId(comunicadoId);

        final ComunicadoCadastroId comunicadoCadastroId = new ComunicadoCadastroId();
        comunicadoCadastroId.setComunicado(comunicado);
        comunicadoCadastroId.setSequencia(sequencia);

        // Lookup here yields null when nothing is found, so a missing record becomes an
        // EloValidationException rather than the 404 raised by getComunicadoCadastro.
        ComunicadoCadastro notificacao = comunicadoCadastroRepository.findOne(comunicadoCadastroId);

        if (Objects.isNull(notificacao)) {
            throw new EloValidationException(String.format("Não foi encontrada notificação com identificador: Entidade %d, Exercicio %d, idComunicado %d e sequencia %d", entidade, exercicio, idComunicado, sequencia));
        }

        // Printed or cancelled records are final for address validation; every other situation may
        // be validated again.
        if (SituacaoComunicadoCadastro.IMPRESSO.equals(notificacao.getSituacao()) || SituacaoComunicadoCadastro.CANCELADO.equals(notificacao.getSituacao())) {
            throw new EloValidationException("Essa notificação já foi validada ou está cancelada");
        }

        // Address inconsistencies come from the linked person, so a record without one cannot be
        // validated.
        if (Objects.isNull(notificacao.getPessoa())) {
            throw new EloValidationException("Essa notificação não tem pessoa vinculada");
        }

        List<String> inconsistencias = notificacao.getInconsistencias();
        // The new situation depends only on whether the entity's inconsistency list is empty or
        // not; the message joins the entries, so ["A", "B"] is stored as "A, B".
        notificacao.setSituacao(SituacaoComunicadoCadastro.validateEnderecoPorInconsistencia(inconsistencias));
        String mensagem = inconsistencias.isEmpty() ? "Endereço validado com sucesso!" : String.join(", ", inconsistencias);
        notificacao.setDescricaoSituacao(mensagem);

        comunicadoCadastroRepository.save(notificacao);

        ComunicadoCadastroDto comunicadoCadastroDTO = ComunicadoCadastroDto.from(notificacao);
        // Only the returned DTO gets the "Problema End.: " prefix, so the stored description is
        // "A, B" and the caller sees "Problema End.: A, B".
        comunicadoCadastroDTO.setDescricaoSituacao(inconsistencias.isEmpty() ? mensagem : "Problema End.: " + mensagem);

        // Recomputed after this record has been saved, so the parent comunicado's validated flag
        // takes the change just made into account.
        final Boolean todasNotificacoesValidas = comunicadoRepository.areAllNotificacoesValidadas(entidade, exercicio, idComunicado);

        comunicadoRepository.setValidacaoComunicado(entidade, exercicio, idComunicado, todasNotificacoesValidas);

        return comunicadoCadastroDTO;
    }

    /**
     * Any situation other than CANCELADO can be cancelled, including IMPRESSO; a second cancel is
     * rejected instead of being ignored.
     */
    public ComunicadoCadastroDto cancelaComunicadoCadastro(Long entidade, Long exercicio, Long idComunicado, Long sequencia) {
        final ComunicadoId comunicadoIdParam = ComunicadoId.of(entidade, exercicio, idComunicado);
        final Comunicado comunicadoParam = new Comunicado();
        comunicadoParam.setId(comunicadoIdParam);

        final ComunicadoCadastroId comunicadoCadastroIdParam = new ComunicadoCadastroId();
        comunicadoCadastroIdParam.setComunicado(comunicadoParam);
        comunicadoCadastroIdParam.setSequencia(sequencia);

        final ComunicadoCadastro comunicadoCadastro = comunicadoCadastroRepository.findOne(comunicadoCadastroIdParam);

        if (Objects.isNull(comunicadoCadastro)) {
            throw new EloValidationException(String.format("Não foi possível encontrar a notificação com identificador: Entidade %d, Exercicio %d, idComunicado %d e sequencia %d", entidade, exercicio, idComunicado, sequencia));
        }

        if (SituacaoComunicadoCadastro.CANCELADO.equals(comunicadoCadastro.getSituacao())) {
            throw new EloValidationException("Esta notificação já está cancelada");
        }

        comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.CANCELADO);
        comunicadoCadastroRepository.save(comunicadoCadastro);

        return ComunicadoCadastroDto.from(comunicadoCadastro);
    }

    /**
     * A null dataCiencia from the request is written as is, which clears the acknowledgement date
     * without any check.
     */
    public ComunicadoCadastroDto editar(final Long entidade,
                                        final Long exercicio,
                                        final Long idComunicado,
                                        final Long sequencia,
                                        final ComunicadoCadastroEdicaoRequest request) {
        final LocalDate dataCiencia = request.getDataCiencia();
        final ComunicadoCadastro comunicadoCadastro = getComunicadoCadastro(entidade, exercicio, idComunicado, sequencia);

        if (dataCiencia != null) {
            final LocalDate dataGeracao = getComunicado(comunicadoCadastro).getDataGeracao();

            // isBefore is strict, so an acknowledgement on the same day the comunicado was
            // generated is accepted.
            if (dataCiencia.isBefore(dataGeracao)) {
                throw new EloValidationException(
                        "A Data de Ciência não pode ser anterior à data de geração do comunicado.");
            }
        }

        comunicadoCadastro.setDataCiencia(dataCiencia);

        final ComunicadoCadastro novoComunicaCadastro = comunicadoCadastroRepository.save(comunicadoCadastro);

        return ComunicadoCadastroDto.from(novoComunicaCadastro);
    }

    /**
     * Only PRONTO_PARA_IMPRESSAO or IMPRESSO records can be printed. The situation changes to
     * IMPRESSO only after the report service returns a file, and reprinting an IMPRESSO record
     * does not save it again.
     */
    public byte[] print(final Long entidade, final Long exercicio, final Long idComunicado, final Long sequencia) {
        final ComunicadoCadastro comunicadoCadastro = getComunicadoCadastro(entidade, exercicio, idComunicado, sequencia);

        if (!SituacaoComunicadoCadastro.PRONTO_PARA_IMPRESSAO.equals(comunicadoCadastro.getSituacao())
                && !SituacaoComunicadoCadastro.IMPRESSO.equals(comunicadoCadastro.getSituacao())) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST,
                    "Não é possível imprimir um comunicado que não esteja com a situação Impressa ou Pronto para Impressão.");
        }

        final byte[] file = aiseRelatorioService.imprimirRelatorioGenerico(buildReportFilters(comunicadoCadastro));

        if (Objects.isNull(file)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível imprimir o comunicado.");
        }

        if (!SituacaoComunicadoCadastro.IMPRESSO.equals(comunicadoCadastro.getSituacao())) {
            comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.IMPRESSO);

            comunicadoCadastroRepository.save(comunicadoCadastro);
        }

        return file;
    }

    /**
     * Same rules as print, but the caller supplies an already loaded entity, and that instance is
     * the one whose situation is changed and saved.
     */
    public byte[] printByComunicadoCadastro(ComunicadoCadastro comunicadoCadastro) {

        if (!SituacaoComunicadoCadastro.PRONTO_PARA_IMPRESSAO.equals(comunicadoCadastro.getSituacao())
                && !SituacaoComunicadoCadastro.IMPRESSO.equals(comunicadoCadastro.getSituacao())) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST,
                    "Não é possível imprimir um comunicado que não esteja com a situação Impressa ou Pronto para Impressão.");
        }

        final byte[] file = aiseRelatorioService.imprimirRelatorioGenerico(buildReportFilters(comunicadoCadastro));

        if (Objects.isNull(file)) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Não foi possível imprimir o comunicado.");
        }

        if (!SituacaoComunicadoCadastro.IMPRESSO.equals(comunicadoCadastro.getSituacao())) {
            comunicadoCadastro.setSituacao(SituacaoComunicadoCadastro.IMPRESSO);
            comunicadoCadastroRepository.save(comunicadoCadastro);
        }

        return file;
    }

    /**
     * Falls back to 1 when the repository returns null, as it can when the comunicado has no
     * records yet, so the first sequence is 1.
     */
    public AtomicLong findNextSequencia(final ComunicadoId id) {
        return Optional.ofNullable(comunicadoCadastroRepository.findNextSequencia(id.getEntidade(), id.getExercicio(),
                id.getIdComunicado())).orElse(new AtomicLong(1L));
    }

    /**
     * Builds the slip request from the record and the selected debts, asks GeraBoletoService for
     * slips, and keeps only the first one. The outcome always ends up in the record's situation
     * instead of being thrown to the caller.
     */
    public void gerarBloqueto(ComunicadoCadastroGeraBoletoRequest request) {
        final ComunicadoCadastro cadastro = findByIdWithValidation(request.toComunicadoCadastroId());

        final GeraBoletoDTO geraBoletoDTO = GeraBoletoDTOFactory.makeToComunicadoCadastro(cadastro);
        geraBoletoDTO.setDebitos(findDebitosParaBoleto(cadastro, request));

        // Without a debt query id the slip is requested with an empty debt list and no reference
        // date from a query.
        if (request.getIdConsultaDebito() != null) {
            final ConsultaDebito consultaDebito =
                    consultaDebitoBatchService.findOne(request.getIdConsultaDebito());
            geraBoletoDTO.setDataReferencia(consultaDebito.getDataReferencia());
        }

        try {
            final Bloqueto bloqueto =
                    this.geraBoletoService
                            .geraBoleto(geraBoletoDTO, this.calculoAcrescimoService.createNecessariasCalculaAcrescimo())
                            .stream()
                            .findFirst()
                            .orElse(null);
            cadastro.setBoleto(bloqueto);
            // No slip returned means there was nothing to charge (SITUACAO_DEBITO). Otherwise the
            // record is ready to print, and any earlier slip error message is cleared.
            cadastro.setSituacao(
                    (bloqueto == null) ?
                            SituacaoComunicadoCadastro.SITUACAO_DEBITO :
                            SituacaoComunicadoCadastro.PRONTO_PARA_IMPRESSAO);
            cadastro.setMensagemErroBoleto(null);
            cadastro.setDescricaoSituacao(cadastro.getSituacao().getDescricao());
        }
        catch (Exception e) {
            cadastro.setSituacao(SituacaoComunicadoCadastro.ERRO_BOLETO);
            cadastro.setMensagemErroBoleto(e.getMessage());
            cadastro.setBoleto(null);
        }

        // Persists through the inherited CrudService save, on both the success path and the error
        // path.
        this.save(cadastro, null);
    }

    /**
     * Looks up by the composite key and turns absence into a validation error that lists all four
     * key parts.
     */
    private ComunicadoCadastro findByIdWithValidation(ComunicadoCadastroId comunicadoCadastroId) {
        final ComunicadoId comunicadoId = comunicadoCadastroId.getComunicado().getId();

        return findById(comunicadoCadastroId).orElseThrow(() -> new EloValidationException(
                String.format("Não foi encontrado comunicado cadastro com os dados entidade: %s, " +
                        "exercicio: %s, comunicado: %s, sequencia: %s",
                        comunicadoId.getEntidade(),
                        comunicadoId.getExercicio(),
                        comunicadoId.getIdComunicado(),
                        comunicadoCadastroId.getSequencia()))
        );
    }

    /**
     * Debts come from the stored debt query, limited to this record's cadastro type and number;
     * each receipt row becomes a debt and instalment pair for the slip.
     */
    private List<DebitoParcelaDTO> findDebitosParaBoleto(
            ComunicadoCadastro cadastro, ComunicadoCadastroGeraBoletoRequest request) {
        if(request.getIdConsultaDebito() != null) {

            return debitoRepository
                    .findReceitasIdConsultaDebito(
                            request.getIdConsultaDebito(),
                            cadastro.getCadastroGeral().getTipoCadastro().getValue(),
                            cadastro.getCadastroGeral().getCadastroGeral())
                    .stream().map(receita -> DebitoParcelaDTO.from(receita.getIdDebito(), receita.getParcela()))
                    .collect(Collectors.toList());
        }

        return Collections.emptyList();
    }

    /**
     * Builds the report call from the relatório configured on the comunicado's notification type,
     * plus a filter string naming this single record.
     */
    private ImprimirRelatorioDTO buildReportFilters(final ComunicadoCadastro comunicadoCadastro) {
        final Comunicado comunicado = getComunicado(comunicadoCadastro);
        final Relatorio relatorio = getRelatorio(comunicado);

        final ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setRelatorio(relatorio.getId().getRelatorio());
        dto.setModulo(relatorio.getId().getModulo());
        dto.setTipoRelatorio(TipoRelatorio.fromValue(relatorio.getTipoRelatorio().getValue()));

        // For example, exercicio 10, idComunicado 15 and sequencia 3 give " b.exercicio = 10 and
        // b.idComunicado = 15 and b.sequencia = 3"; entidade is not part of the filter.
        dto.setFiltro(String.format(" b.exercicio = %d and b.idComunicado = %d and b.sequencia = %d",
                comunicadoCadastro.getId().getComunicado().getId().getExercicio(),
                comunicadoCadastro.getId().getComunicado().getId().getIdComunicado(),
                comunicadoCadastro.getId().getSequencia()));
        dto.setListParametros(comunicadoParamLoader.load());
        // The subreports receive the same filter string as the main report, so all of them are
        // limited to the same record.
        dto.setSubReports(createSubReport(dto.getFiltro(), comunicado));

        return dto;
    }

    /**
     * Bloqueto and Setor subreports are always present; contribuição de melhoria adds Proposta and
     * Testada, and super simples adds Cadastro. The items are kept in a HashSet, so their order
     * carries no meaning.
     */
    private SubReportDTO createSubReport(final String filtro, final Comunicado comunicado) {
        final SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO
            .setItems(Sets.newHashSet(new SubReportItemDTO("Bloqueto", filtro), new SubReportItemDTO("Setor", filtro)));

        if (TipoFiltroNotificacaoComunicado.CONTRIBUICAO_MELHORIA
                .equals(comunicado.getTipoNotificacao().getTipoFiltro())) {
            subReportDTO.getItems().add(new SubReportItemDTO("Proposta", filtro));
            subReportDTO.getItems().add(new SubReportItemDTO("Testada", filtro));
        }

        if (TipoFiltroNotificacaoComunicado.SUPER_SIMPLES.equals(comunicado.getTipoNotificacao().getTipoFiltro())) {
            subReportDTO.getItems().add(new SubReportItemDTO("Cadastro", filtro));
        }

        return subReportDTO;
    }

    /**
     * Builds the composite key from its four parts and raises HTTP 404 when no record exists,
     * unlike the findOne lookups above.
     */
    private ComunicadoCadastro getComunicadoCadastro(final Long entidade,
                                                     final Long exercicio,
                                                     final Long idComunicado,
                                                     final Long sequencia) {
        final ComunicadoId comunicadoId = ComunicadoId.of(entidade, exercicio, idComunicado);
        final Comunicado comunicado = new Comunicado();
        comunicado.setId(comunicadoId);

        final ComunicadoCadastroId comunicadoCadastroId = new ComunicadoCadastroId();
        comunicadoCadastroId.setComunicado(comunicado);
        comunicadoCadastroId.setSequencia(sequencia);

        return comunicadoCadastroRepository
                .findById(comunicadoCadastroId)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                        "Comunicado Cadastro não encontrado"));
    }

    /**
     * Copies the three key parts from the record's embedded comunicado and loads the full
     * comunicado, which provides fields such as dataGeracao and tipoNotificacao; a missing row
     * gives HTTP 404.
     */
    private Comunicado getComunicado(final ComunicadoCadastro comunicadoCadastro) {
        ComunicadoId comunicadoId = ComunicadoId.of(comunicadoCadastro.getId().getComunicado().getId().getEntidade(),
                comunicadoCadastro.getId().getComunicado().getId().getExercicio(),
                comunicadoCadastro.getId().getComunicado().getId().getIdComunicado());
        return comunicadoRepository
                .findById(comunicadoId)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND, "Comunicado não encontrado"));
    }

    /**
     * HTTP 404 when the comunicado has no notification type, or its type has no relatório
     * configured.
     */
    private Relatorio getRelatorio(final Comunicado comunicado) {
        return Optional
                .ofNullable(comunicado)
                .map(Comunicado::getTipoNotificacao)
                .map(TipoNotificacaoComunicado::getRelatorio)
                .orElseThrow(() -> new ResponseStatusException(HttpStatus.NOT_FOUND,
                        String.format("Comunicado %s sem relatório informado", comunicado.getId().toString())));
    }

    /**
     * Always restricts the result to one comunicado (entidade, exercicio, idComunicado). A
     * cienciaRegistrada term, which the generic RSQL parser is not given here, is turned into its
     * own specification, and whatever text is left is passed to RsqlSpecification.
     */
    private Specification<ComunicadoCadastro> getComunicadoCadastroSpecification(final Long entidade,
                                                                                 final Long exercicio,
                                                                                 final Long idComunicado,
                                                                                 String search) {
        Specification<ComunicadoCadastro> specification =
                Specification.where(ComunicadoCadastroSpecifications.comunicadoCadastroIdEntidadeSpecification(entidade))
                             .and(ComunicadoCadastroSpecifications.comunicadoCadastroIdExercicioSpecification(exercicio))
                             .and(ComunicadoCadastroSpecifications.comunicadoCadastroIdIdComunicadoSpecification(idComunicado));

        if (StringUtils.isNotBlank(search)) {
            final Matcher matcher = CIENCIA_REGISTRADA_PATTERN.matcher(search);

            if (matcher.find()) {
                final boolean isEqualOperator = matcher.group(1).equals("==");
                final boolean valor = Boolean.parseBoolean(matcher.group(2));
                // The != operator inverts the literal, so cienciaRegistrada!=true filters for
                // records without a registered acknowledgement, the same as ==false.
                final boolean cienciaRegistrada = isEqualOperator ? valor : !valor;

                specification =
                        specification.and(ComunicadoCadastroSpecifications.comunicadoCadastroCienciaRegistradaSpecification(cienciaRegistrada));
                // Every occurrence is removed, but only the first occurrence's values went into
                // the specification. A match with "and" on both sides leaves " and ", so "a==1 and
                // cienciaRegistrada!=true and b==2" becomes "a==1 and b==2". A match at the start,
                // such as "cienciaRegistrada==true and a==1", leaves "a==1".
                search = matcher.replaceAll(m -> {
                    final String trecho = m.group().trim();
                    return trecho.startsWith("and") && trecho.endsWith("and") ? " and " : "";
                }).trim();
            }
        }

        // Checked again because removing the term may leave nothing, in which case no RSQL
        // specification is added.
        if (StringUtils.isNotBlank(search)) {
            specification = specification.and(new RsqlSpecification<>(em, search));
        }

        return specification;
    }

    /**
     * REQUIRES_NEW gives each notification its own transaction, so the email record and the
     * sending result are committed even if the caller's transaction later fails.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void notificarPorEmail(final NotificacaoComunicadoContribuinteDTO notificacaoDTO,
                                  final ComunicadoCadastro comunicadoCadastro) {

        // Never throws for sending problems; failures come back inside the returned email record,
        // which is saved in every case as a log of the attempt.
        ComunicadoCadastroNotificacaoEmail notificacaoEmail =
                enviarEmailNotificacao(notificacaoDTO, comunicadoCadastro);

        notificacaoEmail = comunicadoCadastroNotificacaoEmailRepository.save(notificacaoEmail);

        // Reloads the record by its key instead of saving the instance passed in, so the update is
        // made on the state read in this new transaction.
        final ComunicadoCadastro comunicadoCadastroBanco = getComunicadoCadastro(notificacaoDTO.getEntidade(),
                                                                                 notificacaoDTO.getExercicio(),
                                                                                 notificacaoDTO.getIdComunicado(),
                                                                                 comunicadoCadastro.getId()
                                                                                                   .getSequencia());

        // Only an explicit TRUE in enviado counts as sent; FALSE or null are marked as a
        // notification error.
        comunicadoCadastroBanco.setSituacaoNotificacao(Boolean.
                TRUE.equals(notificacaoEmail.getEnviado()) ? SituacaoNotificacaoComunicadoCadastro.ENVIADA : SituacaoNotificacaoComunicadoCadastro.ERRO);

        comunicadoCadastroBanco.setIdArquivoNotificacao(notificacaoEmail.getIdArquivoImpressao());

        comunicadoCadastroRepository.save(comunicadoCadastroBanco);
    }

    /**
     * Starts the log entry as not sent with the current time and the message text, then tries to
     * send; only a successful mail result switches enviado to TRUE.
     */
    private ComunicadoCadastroNotificacaoEmail enviarEmailNotificacao(final NotificacaoComunicadoContribuinteDTO notificacaoDTO,
                                                                      final ComunicadoCadastro comunicadoCadastro) {

        ComunicadoCadastroNotificacaoEmail notificacaoEmail = new ComunicadoCadastroNotificacaoEmail();
        notificacaoEmail.setDataEnvioEmail(LocalDateTime.now());
        notificacaoEmail.setComunicadoCadastro(comunicadoCadastro);
        notificacaoEmail.setEnviado(Boolean.FALSE);
        notificacaoEmail.setConteudo(notificacaoDTO.getMensagem());

        try {
            // A record without a person email fails here, and the thrown message ends up as the
            // log entry's error description.
            final String emailDestinatario = Optional.ofNullable(comunicadoCadastro.getEmailPessoa())
                                                     .orElseThrow(() -> new EloValidationException(
                                                             "E-mail do contribuinte não encontrado."));
            notificacaoEmail.setEmailDestinatario(emailDestinatario);
            // outside production, only internal addresses may receive the email
            if (!AmbienteUtils.isProductionEnvironment(environment) && !emailDestinatario.contains("@fornecedor.example")) {
                // Thrown before the document is printed, so a blocked address does not change the
                // record's situation.
                throw new EloValidationException("E-mail não enviado por questões de segurança.");
            }

            // Uses print, which also moves a PRONTO_PARA_IMPRESSAO record to IMPRESSO. That change
            // is saved before the mail is sent, so it stays even if sending then fails; records in
            // any other situation fail here with print's error.
            final byte[] arquivo = print(notificacaoDTO.getEntidade(),
                                         notificacaoDTO.getExercicio(),
                                         notificacaoDTO.getIdComunicado(),
                                         comunicadoCadastro.getId().getSequencia());

            // The name holds idComunicado, sequencia and the current time down to the minute
            // (yyyyMMddHHmm) with no separators; no file extension is added here.
            final String nomeArquivo = String.format("Comunicado_Cadastro_%s_%s_%s",
                                                     notificacaoDTO.getIdComunicado(),
                                                     comunicadoCadastro.getId().getSequencia(),
                                                     LocalDateTime.now()
                                                                  .format(DateTimeFormatter.ofPattern("yyyyMMddHHmm")));

            final MailParams params = MailParams.builder()
                                                .subject("Notificação de Comunicado")
                                                .content(notificacaoDTO.getMensagem())
                                                .to(emailDestinatario)
                                                .multipart(Boolean.TRUE)
                                                .html(Boolean.TRUE)
                                                .attachments(List.of(AttachmentData.builder()
                                                                                   .content(arquivo)
                                                                                   .contentType("application/pdf")
                                                                                   .fileName(nomeArquivo)
                                                                                   .build()))
                                                .build();

            // get blocks until the mail service completes; an execution or interruption failure is
            // caught below like any other error.
            final Future<MailResultInfo> emailResultInfo = mailService.sendEmail(params);
            if (emailResultInfo.get().isSuccess()) {
                notificacaoEmail.setEnviado(Boolean.TRUE);
            }

        } catch (Exception ex) {
            notificacaoEmail.setDescricaoErro(ex.getMessage());
        }

        return notificacaoEmail;
    }

    /**
     * Delegates entirely to the email log repository, which builds the effectiveness report from
     * the given filter and page request.
     */
    public ComunicadoEfetividadeRelatorioDTO efetividadeNotificacoesComunicadoCadastro(
            final ComunicadoEfetividadeNotificacoesFilterDTO filterDTO, final Pageable pageable) {

        return comunicadoCadastroNotificacaoEmailRepository.efetividadeNotificacoesComunicadoCadastro(filterDTO,
                                                                                                      pageable);
    }
}
