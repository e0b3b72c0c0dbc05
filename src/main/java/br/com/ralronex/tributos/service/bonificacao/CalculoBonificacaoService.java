/*
 * Manages bonus calculation runs, each a header over one or more guias with one result row per
 * cadastro. criarCalculo validates the guias and saves a PENDENTE header. processarCadastro takes
 * an existing header id, adds one result row and records it as CALCULADO or ERRO. The
 * recalculation methods rerun rows in place, and atualizarCadastroComAuditoria lets a user
 * override a row's years and percentage, writing an audit row with the old and new values. The
 * list and search methods read headers or rows page by page and map them to DTOs.
 */
package br.com.ralronex.tributos.service.bonificacao;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.rsql.RsqlUtils;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.bonificacao.BonificacaoCotaUnica;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastro;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCadastroAuditoria;
import br.com.ralronex.tributos.domain.bonificacao.CalculoBonificacaoCotaUnica;
import br.com.ralronex.tributos.dto.bonificacao.AtualizarCadastroCalculoDTO;
import br.com.ralronex.tributos.dto.bonificacao.CadastroAuditoriaDTO;
import br.com.ralronex.tributos.dto.bonificacao.CadastroBonificacaoDTO;
import br.com.ralronex.tributos.dto.bonificacao.CadastroCalculoDTO;
import br.com.ralronex.tributos.dto.bonificacao.CalculoBonificacaoListDTO;
import br.com.ralronex.tributos.dto.bonificacao.CalculoBonificacaoViewDTO;
import br.com.ralronex.tributos.dto.bonificacao.ResultadoCalculoCadastroDTO;
import br.com.ralronex.tributos.enums.StatusCalculoBonificacao;
import br.com.ralronex.tributos.repository.DividaRepository;
import br.com.ralronex.tributos.repository.bonificacao.CalculoBonificacaoCadastroAuditoriaRepository;
import br.com.ralronex.tributos.repository.bonificacao.CalculoBonificacaoCadastroRepository;
import br.com.ralronex.tributos.repository.bonificacao.CalculoBonificacaoCotaUnicaRepository;
import br.com.ralronex.tributos.rsql.RsqlCustomVisitor;
import br.com.ralronex.tributos.security.SecurityUtils;

import cz.jirutka.rsql.parser.RSQLParser;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

@Slf4j
@Service
@Transactional
@RequiredArgsConstructor
public class CalculoBonificacaoService extends CrudService<CalculoBonificacaoCotaUnica, Long> {

    /**
     * Holds the calculation headers. getCrudRepository also returns it to the CrudService base
     * class.
     */
    private final CalculoBonificacaoCotaUnicaRepository repository;
    /**
     * Holds one result row per cadastro of a calculation, each with its own status, years,
     * percentage and error message.
     */
    private final CalculoBonificacaoCadastroRepository cadastroRepository;
    /**
     * Written only by atualizarCadastroComAuditoria and read only by buscarAuditoriasPorCadastro.
     */
    private final CalculoBonificacaoCadastroAuditoriaRepository auditoriaRepository;
    private final DividaRepository dividaRepository;
    /**
     * Computes one cadastro's result. processarCadastro and recalcularCadastro branch on the
     * success flag of the DTO it returns.
     */
    private final BonificacaoCotaUnicaCalculoService bonificacaoCotaUnicaCalculoService;
    /**
     * Provides the bonus configurations for each guia and the percentage lookup by range of
     * consecutive years.
     */
    private final BonificacaoCotaUnicaService bonificacaoCotaUnicaService;

    /**
     * Only buscarPorId uses this template; the other lookups format the same text inline.
     */
    private static final String NOT_FOUND_MESSAGE = "Cálculo não encontrado: %d";

    /**
     * Checks run in this order, and the first failure throws: every guia resolves to a debt, every
     * debt has the bonus flag set to TRUE, every guia has at least one configuration, each typed
     * debt matches tipoCadastro, and no CALCULANDO header has the same guia list. With an empty
     * guia list, no debt or configuration check runs.
     */
    public CalculoBonificacaoCotaUnica criarCalculo(Long entidade, Long exercicio, List<Long> guiasRecolhimento, Long tipoCadastro,
            String cadastros) {
        // The debts are fetched once and reused by the two per-debt checks below.
        List<Divida> dividas = buscarDividas(entidade, exercicio, guiasRecolhimento);
        dividas.forEach(this::validarBonificacaoHabilitada);
        // Runs per guia number, not per debt, because configurations are queried by guia.
        validarConfiguracoesExistentes(entidade, exercicio, guiasRecolhimento);
        dividas.forEach(divida -> validarTipoCadastro(divida, tipoCadastro));
        validarCalculoEmAndamento(entidade, exercicio, guiasRecolhimento);
        return criarEntidadeCalculo(entidade, exercicio, guiasRecolhimento, tipoCadastro, cadastros);
    }

    /**
     * Keeps the input order, and a duplicated guia yields a duplicated debt. Example: entidade 1,
     * exercicio 2024, guia 10 not found throws "Dívida não encontrada: 1/2024/10".
     */
    private List<Divida> buscarDividas(Long entidade, Long exercicio, List<Long> guiasRecolhimento) {
        return guiasRecolhimento.stream()
                .map(guia -> dividaRepository.findByEntidadeAndExercicioAndDivida(entidade, exercicio, guia)
                        .orElseThrow(() -> new EloValidationException(
                                "Dívida não encontrada: %d/%d/%d".formatted(entidade, exercicio, guia))))
                .toList();
    }

    private void validarBonificacaoHabilitada(Divida divida) {
        // Boolean.TRUE.equals treats a null flag as disabled and avoids unboxing a null.
        if (!Boolean.TRUE.equals(divida.getBonificacaoCotaUnica())) {
            throw new EloValidationException(
                    "A dívida selecionada não possui bonificação de cota única habilitada.");
        }
    }

    private void validarConfiguracoesExistentes(Long entidade, Long exercicio, List<Long> guiasRecolhimento) {
        for (Long guia : guiasRecolhimento) {
            List<BonificacaoCotaUnica> configuracoes = bonificacaoCotaUnicaService
                    .findByEntidadeAndExercicioAndGuiaRecolhimento(entidade, exercicio, guia);
            if (configuracoes.isEmpty()) {
                throw new EloValidationException(
                        "A guia %d não possui configurações de bonificação de cota única.".formatted(guia));
            }
        }
    }

    private void validarTipoCadastro(Divida divida, Long tipoCadastro) {
        // A debt with no tipoCadastro accepts any requested type, including null.
        if (divida.getTipoCadastro() == null) {
            return;
        }
        Long tipoCadastroDivida = divida.getTipoCadastro().getValue();
        // A null tipoCadastro argument never equals a typed debt's value, so it throws. Example:
        // debt type 1 and requested 2 gives "(2) ... (tipo: 1)".
        if (!tipoCadastroDivida.equals(tipoCadastro)) {
            throw new EloValidationException(
                    "O tipo de cadastro informado (%d) não é compatível com a dívida (tipo: %d)."
                            .formatted(tipoCadastro, tipoCadastroDivida));
        }
    }

    /**
     * Compares with List.equals, so order and duplicates count: a CALCULANDO header for [20, 10]
     * does not block a request for [10, 20]. Headers in PENDENTE or any other status never block.
     */
    private void validarCalculoEmAndamento(Long entidade, Long exercicio, List<Long> guiasRecolhimento) {
        boolean existeCalculoEmAndamento = repository
                .findByEntidadeAndExercicioOrderByDataCalculoDesc(entidade, exercicio)
                .stream()
                .anyMatch(c -> guiasRecolhimento.equals(c.getGuiasRecolhimentoList())
                        && StatusCalculoBonificacao.CALCULANDO.equals(c.getStatus()));

        if (existeCalculoEmAndamento) {
            throw new EloValidationException(
                    "Já existe um cálculo em andamento para esta dívida. Aguarde a conclusão antes de iniciar um novo cálculo.");
        }
    }

    private CalculoBonificacaoCotaUnica criarEntidadeCalculo(Long entidade, Long exercicio, List<Long> guiasRecolhimento,
            Long tipoCadastro, String cadastros) {
        var calculo = new CalculoBonificacaoCotaUnica();
        calculo.setEntidade(entidade);
        calculo.setExercicio(exercicio);
        // Sets dataCalculo to the current time, which is the field
        // findByEntidadeAndExercicioOrderByDataCalculoDesc sorts on.
        calculo.setDataCalculo(LocalDateTime.now());
        calculo.setGuiasRecolhimentoFromList(guiasRecolhimento);
        calculo.setTipoCadastro(tipoCadastro);
        calculo.setCadastros(cadastros);
        // New headers start as PENDENTE, so toListDTO always finds a non-null status on headers
        // created here.
        calculo.setStatus(StatusCalculoBonificacao.PENDENTE);
        return save(calculo, null);
    }

    /**
     * Inserts a fresh row with no duplicate check, so calling it twice for the same cadastro gives
     * two rows under the calculation.
     */
    public CalculoBonificacaoCadastro criarCadastroCalculo(CalculoBonificacaoCotaUnica calculo,
            CadastroBonificacaoDTO cadastroDTO) {
        var cadastroCalculo = new CalculoBonificacaoCadastro();
        cadastroCalculo.setCalculo(calculo);
        cadastroCalculo.setTipoCadastro(cadastroDTO.getTipoCadastro());
        cadastroCalculo.setCadastroGeral(cadastroDTO.getCadastroGeral());
        cadastroCalculo.setStatus(StatusCalculoBonificacao.PENDENTE);
        return cadastroRepository.save(cadastroCalculo);
    }

    /**
     * Loads the header, creates a row, marks it CALCULANDO and then runs the calculator. Success
     * stores the years and percentage as CALCULADO, and a failed result stores its message as
     * ERRO. Any exception thrown by the calculator is caught and stored as ERRO instead of
     * propagating, so the row is always saved and returned.
     */
    public CalculoBonificacaoCadastro processarCadastro(Long calculoId, CadastroBonificacaoDTO item) {
        CalculoBonificacaoCotaUnica calculo = repository.findById(calculoId)
                .orElseThrow(() -> new EloValidationException("Cálculo não encontrado: %d".formatted(calculoId)));

        // Copies the guia list from the header into the caller's DTO, so the calculator sees the
        // guias of this calculation and the caller's object is changed.
        item.setGuiasRecolhimento(calculo.getGuiasRecolhimentoList());

        CalculoBonificacaoCadastro cadastroCalculo = criarCadastroCalculo(calculo, item);
        // Also clears years, percentage and message to null, so on a failed result the row keeps
        // no numbers.
        atualizarStatusCadastroCalculo(cadastroCalculo, StatusCalculoBonificacao.CALCULANDO, null, null, null);

        try {
            ResultadoCalculoCadastroDTO resultado = bonificacaoCotaUnicaCalculoService.calcularCadastro(item);

            if (resultado.isSucesso()) {
                cadastroCalculo.setAnosConsecutivos(resultado.getAnosConsecutivos());
                cadastroCalculo.setPercentualBonificacao(resultado.getPercentualBonificacao());
                cadastroCalculo.setStatus(StatusCalculoBonificacao.CALCULADO);
                // Clears any message left from an earlier state of the row.
                cadastroCalculo.setMensagemErro(null);
            }

            if (!resultado.isSucesso()) {
                cadastroCalculo.setStatus(StatusCalculoBonificacao.ERRO);
                cadastroCalculo.setMensagemErro(resultado.getMensagemErro());
                log.error("Erro ao processar cadastro {} / {}: {}", item.getTipoCadastro(), item.getCadastroGeral(),
                        resultado.getMensagemErro());
            }

        } catch (Exception e) {
            // e.getMessage() may be null, and then the ERRO row has no message.
            cadastroCalculo.setStatus(StatusCalculoBonificacao.ERRO);
            cadastroCalculo.setMensagemErro(e.getMessage());
            log.error("Erro ao processar cadastro {} / {}: {}", item.getTipoCadastro(), item.getCadastroGeral(),
                    e.getMessage(), e);
        }

        // The final save holds whichever branch's values were set above.
        return cadastroRepository.save(cadastroCalculo);
    }

    /**
     * Overwrites all four fields together, so a null argument erases the stored value. Both
     * calculation paths use this to reset a row before computing.
     */
    public void atualizarStatusCadastroCalculo(CalculoBonificacaoCadastro cadastroCalculo,
            StatusCalculoBonificacao status, Long anosConsecutivos, BigDecimal percentualBonificacao,
            String mensagemErro) {
        cadastroCalculo.setStatus(status);
        cadastroCalculo.setAnosConsecutivos(anosConsecutivos);
        cadastroCalculo.setPercentualBonificacao(percentualBonificacao);
        cadastroCalculo.setMensagemErro(mensagemErro);
        cadastroRepository.save(cadastroCalculo);
    }

    /**
     * Throws EloValidationException for an unknown id; a null mensagemErro clears the stored
     * message.
     */
    public void atualizarStatusCalculo(Long calculoId, StatusCalculoBonificacao status,
            String mensagemErro) {
        CalculoBonificacaoCotaUnica calculo = repository.findById(calculoId)
                .orElseThrow(() -> new EloValidationException("Cálculo não encontrado: %d".formatted(calculoId)));

        calculo.setStatus(status);
        calculo.setMensagemErro(mensagemErro);
        repository.save(calculo);
    }

    /**
     * Returns only rows in ERRO for the given calculation; recalcularCadastrosComErro iterates
     * them.
     */
    public List<CalculoBonificacaoCadastro> buscarCadastrosComErro(Long calculoId) {
        return cadastroRepository.findByCalculoIdAndStatus(calculoId, StatusCalculoBonificacao.ERRO);
    }

    /**
     * The entidade and exercicio filter always applies. A non-blank search adds an OR of
     * case-insensitive substring matches over the stored guia text, tipoCadastro cast to text, and
     * cadastros, where coalesce lets a null value match only an empty pattern. Example: search
     * "AB" becomes pattern "%ab%".
     */
    public Page<CalculoBonificacaoListDTO> listarPorEntidadeEExercicio(Long entidade, Long exercicio,
            String search, Pageable pageable) {
        Specification<CalculoBonificacaoCotaUnica> spec = Specification.where((root, query, cb) -> cb.and(
                cb.equal(root.get("entidade"), entidade),
                cb.equal(root.get("exercicio"), exercicio)));

        if (StringUtils.hasText(search)) {
            Specification<CalculoBonificacaoCotaUnica> searchSpec = Specification.where((root, query, cb) -> {
                String searchPattern = "%" + search.toLowerCase() + "%";
                return cb.or(
                        cb.like(cb.lower(root.get("guiasRecolhimento")), searchPattern),
                        cb.like(cb.lower(cb.toString(root.get("tipoCadastro"))), searchPattern),
                        cb.like(cb.lower(cb.coalesce(root.get("cadastros"), "")), searchPattern)
                );
            });
            // Combined with AND, so the search only narrows within the entidade/exercicio scope.
            spec = spec.and(searchSpec);
        }

        Page<CalculoBonificacaoCotaUnica> page = repository.findAll(spec, pageable);
        // Each header mapped here triggers one debt lookup per guia in obterDescricaoGuias.
        List<CalculoBonificacaoListDTO> dtos = page.getContent().stream()
                .map(this::toListDTO)
                .toList();

        // Reuses the query's total count, so the page metadata matches the database query and not
        // just the mapped list.
        return new PageImpl<>(dtos, pageable, page.getTotalElements());
    }

    public Page<CadastroCalculoDTO> buscarCadastrosCalculados(Long calculoId, String search, Boolean somenteErros,
            Pageable pageable) {
        // The RSQL search is always restricted to the given calculation
        String idClause = String.format("calculo.id==%d", calculoId);
        // Checked before wrapping, because an unbalanced search such as "a==1) or (b==2" would
        // close the wrapper's parenthesis early and change how the AND with the id clause groups.
        if (StringUtils.hasText(search) && !RsqlUtils.isParentesesBalanceados(search)) {
            throw new EloValidationException("Filtro de pesquisa inválido.");
        }
        // Example: id 7 with search "status==ERRO" becomes "(calculo.id==7) and (status==ERRO)". A
        // blank search leaves only "calculo.id==7".
        String searchWithIdClause = StringUtils.hasText(search)
                ? String.format("(%s) and (%s)", idClause, search)
                : idClause;

        var parser = new RSQLParser();
        // Invalid RSQL syntax makes the jirutka parser throw its own parse exception, not
        // EloValidationException.
        Specification<CalculoBonificacaoCadastro> spec = parser.parse(searchWithIdClause)
                .accept(new RsqlCustomVisitor<CalculoBonificacaoCadastro>());

        // A null or false somenteErros adds no filter; TRUE ANDs a status ERRO condition onto the
        // RSQL specification.
        if (Boolean.TRUE.equals(somenteErros)) {
            spec = spec.and((root, query, cb) -> cb.equal(root.get("status"), StatusCalculoBonificacao.ERRO));
        }

        Page<CalculoBonificacaoCadastro> page = cadastroRepository.findAll(spec, pageable);
        List<CadastroCalculoDTO> dtos = page.getContent().stream()
                .map(CadastroCalculoDTO::from)
                .toList();

        return new PageImpl<>(dtos, pageable, page.getTotalElements());
    }

    /**
     * Loads every row of the calculation without paging, sorted by tipoCadastro and then
     * cadastroGeral.
     */
    public CalculoBonificacaoViewDTO buscarPorId(Long id) {
        CalculoBonificacaoCotaUnica calculo = repository.findById(id)
                .orElseThrow(() -> new EloValidationException(NOT_FOUND_MESSAGE.formatted(id)));

        List<CadastroCalculoDTO> cadastrosDTO = cadastroRepository
                .findByCalculoIdOrderByTipoCadastroAscCadastroGeralAsc(calculo.getId())
                .stream()
                .map(CadastroCalculoDTO::from)
                .toList();

        String descricaoGuia = obterDescricaoGuias(calculo);

        return CalculoBonificacaoViewDTO.from(calculo, cadastrosDTO, descricaoGuia);
    }

    /**
     * Flattens a header for listing, and the guia description costs one debt query per guia. A
     * null status would fail on getValue.
     */
    private CalculoBonificacaoListDTO toListDTO(CalculoBonificacaoCotaUnica calculo) {
        CalculoBonificacaoListDTO dto = new CalculoBonificacaoListDTO();
        dto.setId(calculo.getId());
        dto.setExercicio(calculo.getExercicio());
        dto.setDataCalculo(calculo.getDataCalculo());
        dto.setGuiasRecolhimento(calculo.getGuiasRecolhimentoList());
        dto.setDescricaoGuia(obterDescricaoGuias(calculo));
        dto.setTipoCadastro(calculo.getTipoCadastro());
        dto.setCadastros(calculo.getCadastros());
        dto.setStatus(calculo.getStatus().getValue());
        dto.setDescricaoStatus(calculo.getStatus().getDescricao());
        return dto;
    }

    /**
     * Returns null only for an empty guia list. Guias whose debt is no longer found are skipped,
     * so if none is found the result is an empty string. Example: descriptions "Taxa A" and "Taxa
     * B" give "Taxa A, Taxa B".
     */
    private String obterDescricaoGuias(CalculoBonificacaoCotaUnica calculo) {
        List<Long> guias = calculo.getGuiasRecolhimentoList();
        if (guias.isEmpty()) {
            return null;
        }

        return guias.stream()
                .map(guia -> dividaRepository.findByEntidadeAndExercicioAndDivida(
                        calculo.getEntidade(), calculo.getExercicio(), guia))
                .filter(Optional::isPresent)
                .map(opt -> opt.get().getDescricao())
                .collect(Collectors.joining(", "));
    }

    /**
     * Reruns every ERRO row one by one in a single call. An exception from the calculator is not
     * caught on this path, so it stops the loop and propagates.
     */
    public void recalcularCadastrosComErro(Long calculoId) {
        CalculoBonificacaoCotaUnica calculo = repository.findById(calculoId)
                .orElseThrow(() -> new EloValidationException("Cálculo não encontrado: %d".formatted(calculoId)));

        List<CalculoBonificacaoCadastro> cadastrosComErro = buscarCadastrosComErro(calculoId);

        for (CalculoBonificacaoCadastro cadastroCalculo : cadastrosComErro) {
            recalcularCadastro(calculo, cadastroCalculo);
        }
    }

    /**
     * Fails if either id is unknown or if the row belongs to another calculation.
     */
    public void recalcularCadastro(Long calculoId, Long cadastroId) {
        CalculoBonificacaoCotaUnica calculo = repository.findById(calculoId)
                .orElseThrow(() -> new EloValidationException("Cálculo não encontrado: %d".formatted(calculoId)));

        CalculoBonificacaoCadastro cadastroCalculo = cadastroRepository.findById(cadastroId)
                .orElseThrow(() -> new EloValidationException("Cadastro não encontrado: %d".formatted(cadastroId)));

        // Keeps a row from being recalculated against the header of a different calculation.
        if (!cadastroCalculo.getCalculo().getId().equals(calculoId)) {
            throw new EloValidationException("Cadastro não pertence ao cálculo informado");
        }

        recalcularCadastro(calculo, cadastroCalculo);
    }

    /**
     * Rebuilds the input from the header and the stored row. Unlike processarCadastro there is no
     * try/catch, so a thrown exception reaches the caller instead of being saved as ERRO.
     */
    private void recalcularCadastro(CalculoBonificacaoCotaUnica calculo, CalculoBonificacaoCadastro cadastroCalculo) {
        CadastroBonificacaoDTO cadastroDTO = CadastroBonificacaoDTO.from(calculo, cadastroCalculo);

        // Resets the row before computing, so stale years, percentage and message never survive a
        // rerun.
        atualizarStatusCadastroCalculo(cadastroCalculo, StatusCalculoBonificacao.CALCULANDO, null, null, null);

        ResultadoCalculoCadastroDTO resultado = bonificacaoCotaUnicaCalculoService.calcularCadastro(cadastroDTO);

        if (resultado.isSucesso()) {
            atualizarStatusCadastroCalculo(
                    cadastroCalculo,
                    StatusCalculoBonificacao.CALCULADO,
                    resultado.getAnosConsecutivos(),
                    resultado.getPercentualBonificacao(),
                    null
            );
        }

        // Unlike processarCadastro, the ERRO branch here keeps whatever years and percentage the
        // result carries alongside the message.
        if (!resultado.isSucesso()) {
            atualizarStatusCadastroCalculo(
                    cadastroCalculo,
                    StatusCalculoBonificacao.ERRO,
                    resultado.getAnosConsecutivos(),
                    resultado.getPercentualBonificacao(),
                    resultado.getMensagemErro()
            );
        }
    }

    /**
     * Loads both records, checks that they belong together, and validates every guia of the
     * header. It then derives one common percentage, saves the row and writes the audit entry. The
     * row's status is left unchanged.
     */
    public CadastroCalculoDTO atualizarCadastroComAuditoria(Long calculoId, Long cadastroId, AtualizarCadastroCalculoDTO dto) {
        CalculoBonificacaoCotaUnica calculo = repository.findById(calculoId)
                .orElseThrow(() -> new EloValidationException("Cálculo não encontrado: %d".formatted(calculoId)));

        CalculoBonificacaoCadastro cadastroCalculo = cadastroRepository.findById(cadastroId)
                .orElseThrow(() -> new EloValidationException("Cadastro não encontrado: %d".formatted(cadastroId)));

        if (!cadastroCalculo.getCalculo().getId().equals(calculoId)) {
            throw new EloValidationException("Cadastro não pertence ao cálculo informado");
        }

        List<Long> guiasRecolhimento = calculo.getGuiasRecolhimentoList();

        for (Long guia : guiasRecolhimento) {
            List<BonificacaoCotaUnica> configuracoes = bonificacaoCotaUnicaService
                    .findByEntidadeAndExercicioAndGuiaRecolhimento(
                            calculo.getEntidade(), calculo.getExercicio(), guia);

            // Each guia needs at least one configuration even when no year count is given.
            if (configuracoes.isEmpty()) {
                throw new EloValidationException(
                        "Não foram encontradas configurações de bonificação para a guia %d."
                                .formatted(guia));
            }

            Long anosInformado = dto.getAnosConsecutivos();
            // Only a positive count must match a configuration exactly. Example: configurations
            // for 2, 3 and 5 years and an input of 4 throw for that guia, while null or 0 skip
            // this check and go straight to the percentage lookup.
            if (anosInformado != null && anosInformado > 0L) {
                configuracoes.stream()
                        .filter(config -> config.getAnosConsecutivos().equals(anosInformado))
                        .findFirst()
                        .orElseThrow(() -> new EloValidationException(
                                "Não existe configuração de bonificação para %d anos consecutivos na guia %d."
                                        .formatted(anosInformado, guia)));
            }
        }

        // Computed only after every guia passed validation, so a rejected input leaves the row
        // untouched.
        BigDecimal percentualBonificacaoNovo = calcularPercentualParaGuias(
                calculo.getEntidade(), calculo.getExercicio(), guiasRecolhimento, dto.getAnosConsecutivos());

        // Captures the old values before they are overwritten, for the audit row.
        Long anosConsecutivosAnterior = cadastroCalculo.getAnosConsecutivos();
        BigDecimal percentualBonificacaoAnterior = cadastroCalculo.getPercentualBonificacao();

        cadastroCalculo.setAnosConsecutivos(dto.getAnosConsecutivos());
        cadastroCalculo.setPercentualBonificacao(percentualBonificacaoNovo);
        // The row is saved before the audit entry that references it.
        cadastroRepository.save(cadastroCalculo);

        CalculoBonificacaoCadastroAuditoria auditoria = new CalculoBonificacaoCadastroAuditoria();
        auditoria.setCalculo(calculo);
        auditoria.setCadastro(cadastroCalculo);
        auditoria.setAnosConsecutivosAnterior(anosConsecutivosAnterior);
        auditoria.setAnosConsecutivosNovo(dto.getAnosConsecutivos());
        auditoria.setPercentualBonificacaoAnterior(percentualBonificacaoAnterior);
        auditoria.setPercentualBonificacaoNovo(percentualBonificacaoNovo);
        auditoria.setMotivo(dto.getMotivo());
        // The audit user comes from SecurityUtils at the moment of the change.
        auditoria.setUsuario(SecurityUtils.getUserAise());
        auditoria.setDataAlteracao(LocalDateTime.now());
        auditoriaRepository.save(auditoria);

        return CadastroCalculoDTO.from(cadastroCalculo);
    }

    /**
     * Every guia must give the same percentage for the year count. The comparison uses compareTo,
     * so 5.0 and 5.00 count as equal. Example: guia 10 gives 5.00 and guia 20 gives 7, so it
     * throws with "10, 20". An empty guia list returns null.
     */
    private BigDecimal calcularPercentualParaGuias(Long entidade, Long exercicio, List<Long> guiasRecolhimento,
            Long anosConsecutivos) {
        BigDecimal percentualResultado = null;

        for (Long guia : guiasRecolhimento) {
            List<BonificacaoCotaUnica> configuracoes = bonificacaoCotaUnicaService
                    .findByEntidadeAndExercicioAndGuiaRecolhimento(entidade, exercicio, guia);

            BigDecimal percentual = bonificacaoCotaUnicaService.encontrarDescontoPorFaixa(
                    configuracoes, anosConsecutivos, guia);

            // The first guia only sets the reference value; each later one is compared against the
            // value kept from the guia before it.
            if (percentualResultado != null && percentualResultado.compareTo(percentual) != 0) {
                String guiasFormatadas = guiasRecolhimento.stream()
                        .map(String::valueOf)
                        .collect(Collectors.joining(", "));
                throw new EloValidationException(
                        "As guias %s possuem percentuais de bonificação diferentes para %d anos consecutivos."
                                .formatted(guiasFormatadas, anosConsecutivos));
            }

            percentualResultado = percentual;
        }

        return percentualResultado;
    }

    /**
     * Newest change first; an unknown cadastroId yields an empty list, not an exception.
     */
    public List<CadastroAuditoriaDTO> buscarAuditoriasPorCadastro(Long cadastroId) {
        return auditoriaRepository.findByCadastroIdOrderByDataAlteracaoDesc(cadastroId).stream()
                .map(a -> CadastroAuditoriaDTO.builder()
                        .id(a.getId())
                        .anosConsecutivosAnterior(a.getAnosConsecutivosAnterior())
                        .anosConsecutivosNovo(a.getAnosConsecutivosNovo())
                        .percentualBonificacaoAnterior(a.getPercentualBonificacaoAnterior())
                        .percentualBonificacaoNovo(a.getPercentualBonificacaoNovo())
                        .motivo(a.getMotivo())
                        .usuario(a.getUsuario())
                        .dataAlteracao(a.getDataAlteracao())
                        .build())
                .toList();
    }

    /**
     * Supplies the header repository to the CrudService base class, whose save
     * criarEntidadeCalculo calls.
     */
    @Override
    public CalculoBonificacaoCotaUnicaRepository getCrudRepository() {
        return repository;
    }
}
