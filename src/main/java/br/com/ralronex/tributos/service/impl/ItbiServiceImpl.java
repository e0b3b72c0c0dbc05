/*
 * Registers and maintains ITBI records by combining the ITBI repository with the parameter, type
 * and person services. ContextService supplies today's date, the main entity and the current
 * exercício. gerarItbi builds the aggregate from the DTO, attaches parties (found or created as
 * Pessoa rows) and segments, validates it and saves it. Situation changes go through
 * atualizaSituacao, which stamps the context date. The print and observation methods work on an
 * existing ITBI. The class-level transaction allows writes, and the read methods narrow it to
 * read-only.
 */
package br.com.ralronex.tributos.service.impl;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.ImobiliarioItbi;
import br.com.ralronex.tributos.domain.ImobiliarioItbiObs;
import br.com.ralronex.tributos.domain.ParametroItbi;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.ProprietarioItbi;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoItbi;
import br.com.ralronex.tributos.domain.TipoProprietarioItbi;
import br.com.ralronex.tributos.domain.TipoSituacaoImobiliarioItbi;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.IdItbiDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.itbi.ImobiliarioItbiDTO;
import br.com.ralronex.tributos.dto.itbi.ProprietarioItbiDTO;
import br.com.ralronex.tributos.repository.ImobiliarioItbiRepository;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.ItbiService;
import br.com.ralronex.tributos.service.ParametroItbiService;
import br.com.ralronex.tributos.service.PessoaService;
import br.com.ralronex.tributos.service.TipoItbiService;
import br.com.ralronex.tributos.ws.rest.dto.ImobiliarioItbiObsDTO;
import br.com.ralronex.tributos.ws.rest.dto.pessoa.IncluirPessoaRequestDTO;

import java.time.LocalDate;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * ITBIs kept in the tax database: registers a new ITBI (awaiting transfer) with its parties and
 * segments, finds ITBIs, changes their situation, tells which are paid, adds observations and
 * builds the print of the exemption term.
 */
@Service
@Transactional
public class ItbiServiceImpl implements ItbiService {

    private final ImobiliarioItbiRepository imobiliarioItbiRepository;
    private final ParametroItbiService parametroItbiService;
    private final TipoItbiService tipoItbiService;
    private final PessoaService pessoaService;
    /**
     * Source of the current date, the main entity and the current exercício. Every date this class
     * writes comes from here, not from the system clock.
     */
    private final ContextService contextService;

    public ItbiServiceImpl(ImobiliarioItbiRepository imobiliarioItbiRepository,
                           ParametroItbiService parametroItbiService,
                           TipoItbiService tipoItbiService,
                           PessoaService pessoaService,
                           ContextService contextService) {
        this.imobiliarioItbiRepository = imobiliarioItbiRepository;
        this.parametroItbiService = parametroItbiService;
        this.tipoItbiService = tipoItbiService;
        this.pessoaService = pessoaService;
        this.contextService = contextService;
    }

    /**
     * The ITBI is launched today for the principal entidade, in the exercício of the DTO (the
     * current one when absent), with the dívida of its parameter and the next ITBI code of the
     * exercício when none is given. It falls due after the parameter's payment term, counted from
     * the declaration date when the parameter says so. Buyers, sellers, consenting parties and new
     * owners become its parties; a new owner marked principal is required.
     */
    @Override
    public ImobiliarioItbi gerarItbi(ImobiliarioItbiDTO itbiDto) {
        // Runs before anything is read from the DTO, so the values copied from it below are
        // already converted.
        itbiDto.convertToUpperCase();
        // A missing parameter stops generation before anything is built. The message carries the
        // requested id, e.g. "Parâmetro de ITBI 7 não encontrado.".
        final ParametroItbi parametro = parametroItbiService.findById(itbiDto.getParametroItbi())
                .orElseThrow(() -> new EloValidationException(
                        String.format("Parâmetro de ITBI %s não encontrado.", itbiDto.getParametroItbi())));

        final ImobiliarioItbi itbi = ImobiliarioItbi.from(itbiDto);
        final LocalDate hoje = contextService.getDataAtual();
        final Long entidade = contextService.getEntidadePrincipal();
        // A null exercício in the DTO falls back to the context's current one. orElseGet only asks
        // the context when that fallback is needed.
        final Long exercicio = Optional.ofNullable(itbiDto.getExercicio()).orElseGet(contextService::getExercicioAtual);

        itbi.setEntidade(entidade);
        itbi.setExercicio(exercicio);
        // The next code is only queried when the DTO brings none. It is scoped by entity and
        // exercício, so both must be resolved before this line.
        itbi.setCodigoItbi(Optional.ofNullable(itbiDto.getCodigoItbi())
                .orElseGet(() -> imobiliarioItbiRepository.findNextCodigoItbiByExercicio(entidade, exercicio)));
        itbi.setParametroItbi(parametro);
        // A null type id leaves the ITBI without a type, while an unknown id throws a validation
        // error.
        itbi.setTipoItbi(findTipoItbi(itbiDto.getTipoItbi()));
        itbi.setGuiaRecolhimento(parametro.getDivida());
        itbi.setDataLancamento(hoje);
        itbi.setDataInclusao(hoje);
        itbi.setDataSituacao(hoje);
        // New ITBIs always start awaiting transfer, with their situation dated today.
        itbi.setSituacao(TipoSituacaoImobiliarioItbi.AGUARDANDO_TRANSFERENCIA);
        // With a payment term of 30 days, a parameter that uses the declaration date and a
        // declaration date D, the ITBI falls due on D plus 30. Otherwise it falls due 30 days from
        // today.
        itbi.setDataVencimento(calculaDataVencimento(parametro, itbiDto.getDataEnvioDeclaracao(), hoje));

        // Each party list is optional, and a null one adds nothing. The new owners are stored with
        // type ATUAL.
        addProprietarios(itbi, itbiDto.getCompradores(), TipoProprietarioItbi.COMPRADOR);
        addProprietarios(itbi, itbiDto.getVendedores(), TipoProprietarioItbi.VENDEDOR);
        addProprietarios(itbi, itbiDto.getAnuentes(), TipoProprietarioItbi.ANUENTE);
        addProprietarios(itbi, itbiDto.getNovosProprietarios(), TipoProprietarioItbi.ATUAL);
        itbiDto.getSegmentos().forEach(itbi::addSegmento);

        // Validation runs on the fully assembled ITBI, after its parties and segments are
        // attached. A failure throws before anything is saved.
        itbi.validar();
        return imobiliarioItbiRepository.save(itbi);
    }

    /**
     * The given ITBIs that are paid (see the repository query); the others are left out.
     */
    @Override
    @Transactional(readOnly = true)
    public List<IdItbiDTO> verificarPagos(List<IdItbiDTO> idItbiList) {
        // Null ids are dropped. When none remain, the repository is not called and an empty list
        // is returned.
        final List<Number> ids = idItbiList.stream()
                .map(IdItbiDTO::getIdItbi)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        if (ids.isEmpty()) {
            return List.of();
        }
        // Each id the query reports as paid becomes a new IdItbiDTO, so only the id is carried
        // over from the input.
        return imobiliarioItbiRepository.findIdItbiPagoById(ids).stream()
                .map(IdItbiDTO::new)
                .collect(Collectors.toList());
    }

    @Override
    @Transactional(readOnly = true)
    public ImobiliarioItbi findImobiliarioItbiById(Long idItbi) {
        // A missing ITBI throws a validation error, unlike the lookup by débito, which returns
        // null.
        return imobiliarioItbiRepository.findById(idItbi)
                .orElseThrow(() -> new EloValidationException(String.format("ITBI %d não encontrado.", idItbi)));
    }

    /**
     * The ITBI awaiting automatic transfer whose débito is the given one; null when none is.
     */
    @Override
    @Transactional(readOnly = true)
    public ImobiliarioItbi findImobiliarioItbiByDebito(DebitoIdDTO debito) {
        // The débito's tipoCadastro is converted to the TipoCadastro enum before the query, and
        // its other key parts are passed as they are.
        return imobiliarioItbiRepository.findImobiliarioItbiByDebito(debito.getEntidade(), debito.getExercicio(),
                TipoCadastro.fromValue(debito.getTipoCadastro()), debito.getCadastroGeral(), debito.getDivida(),
                debito.getSubDivida());
    }

    @Override
    public ImobiliarioItbi atualizaSituacaoItbiParaTransferido(ImobiliarioItbi itbi) {
        // Both situation changes share atualizaSituacao, which also sets the situation date and
        // saves.
        return atualizaSituacao(itbi, TipoSituacaoImobiliarioItbi.TRANSFERIDO);
    }

    @Override
    public ImobiliarioItbi atualizaSituacaoItbiParaCancelado(ImobiliarioItbi itbi) {
        return atualizaSituacao(itbi, TipoSituacaoImobiliarioItbi.CANCELADO);
    }

    /**
     * The exemption term of the ITBI's parameter, filtered on the ITBI (alias itbi) as the other
     * ITBI prints are.
     */
    @Override
    @Transactional(readOnly = true)
    public ImprimirRelatorioDTO printTermoIsencao(ImobiliarioItbiDTO itbiDto) {
        // The print filter below is built from this id, so a DTO without it is rejected at once.
        if (Objects.isNull(itbiDto.getIdItbi())) {
            throw new EloValidationException("ITBI não informado para a impressão do termo de isenção.");
        }
        // The DTO's parameter id wins. Only when it is absent is the stored ITBI loaded, which
        // throws if that ITBI does not exist, and its parameter is used.
        final Long idParametro = Optional.ofNullable(itbiDto.getParametroItbi())
                .orElseGet(() -> Optional.ofNullable(findImobiliarioItbiById(itbiDto.getIdItbi()).getParametroItbi())
                        .map(ParametroItbi::getId).orElse(null));
        // A missing parameter id, an unknown parameter and a parameter without a term all end in
        // the same validation error.
        final Relatorio termoIsencao = Optional.ofNullable(idParametro)
                .flatMap(parametroItbiService::findById)
                .map(ParametroItbi::getTermoIsencao)
                .orElseThrow(() -> new EloValidationException("Não há termo de isenção configurado no parâmetro do ITBI."));

        final ImprimirRelatorioDTO dto = new ImprimirRelatorioDTO();
        dto.setModulo(termoIsencao.getId().getModulo());
        dto.setTipoRelatorio(termoIsencao.getId().getTipoRelatorio());
        dto.setRelatorio(termoIsencao.getId().getRelatorio());
        // ITBI 15 gives " (itbi.IdSequencia = 15 )". The environment variable gets the same text
        // prefixed with " and ", so it reads as an extra condition.
        dto.setFiltro(String.format(" (itbi.IdSequencia = %d )", itbiDto.getIdItbi()));
        dto.addVariavelAmbiente("FiltroRelatorioITBI", " and " + dto.getFiltro());
        return dto;
    }

    /**
     * Appends the observation with the next sequence of the ITBI.
     */
    @Override
    public ImobiliarioItbiObsDTO novaObservacao(Long idItbi, ImobiliarioItbiObsDTO obs) {
        // Throws a validation error when the ITBI does not exist, before any observation is
        // created.
        final ImobiliarioItbi itbi = findImobiliarioItbiById(idItbi);
        final ImobiliarioItbiObs observacao = new ImobiliarioItbiObs(obs.getObservacao());
        itbi.addObservacao(observacao);
        imobiliarioItbiRepository.save(itbi);

        final ImobiliarioItbiObsDTO resposta = new ImobiliarioItbiObsDTO();
        resposta.setIdItbi(idItbi);
        // The sequence is read from the observation's id after the ITBI has been saved.
        resposta.setSequencia(observacao.getId().getSequencia());
        resposta.setObservacao(observacao.getObservacao());
        return resposta;
    }

    private ImobiliarioItbi atualizaSituacao(ImobiliarioItbi itbi, TipoSituacaoImobiliarioItbi situacao) {
        itbi.setSituacao(situacao);
        // The situation date comes from the context date, like every other date this class stamps.
        itbi.setDataSituacao(contextService.getDataAtual());
        return imobiliarioItbiRepository.save(itbi);
    }

    private TipoItbi findTipoItbi(Long idTipoItbi) {
        // No id means no type: gerarItbi then leaves tipoItbi null instead of failing.
        if (Objects.isNull(idTipoItbi)) {
            return null;
        }
        return tipoItbiService.findById(idTipoItbi)
                .orElseThrow(() -> new EloValidationException(String.format("Tipo de ITBI %d não encontrado.", idTipoItbi)));
    }

    private static LocalDate calculaDataVencimento(ParametroItbi parametro, LocalDate dataEnvioDeclaracao, LocalDate hoje) {
        // The declaration date is used only when the parameter flag is TRUE (a null flag counts as
        // false) and a date was sent. A null payment term counts as zero days, so the ITBI then
        // falls due on the base date itself.
        final LocalDate base = Boolean.TRUE.equals(parametro.getUtilizaDtEnvioDeclaracao()) && Objects.nonNull(dataEnvioDeclaracao)
                ? dataEnvioDeclaracao
                : hoje;
        return base.plusDays(Optional.ofNullable(parametro.getPrazoPagamento()).orElse(0L));
    }

    private void addProprietarios(ImobiliarioItbi itbi, List<ProprietarioItbiDTO> proprietarios, TipoProprietarioItbi tipo) {
        if (Objects.isNull(proprietarios)) {
            return;
        }
        // Each party's Pessoa is resolved first, which may create a new person through
        // PessoaService.
        proprietarios.forEach(dto -> itbi.addProprietario(ProprietarioItbi.from(dto), resolvePessoa(dto), tipo));
    }

    /**
     * The person of the given code, else the one with the CPF/CNPJ; a person not yet known is
     * created from the DTO's data.
     */
    private Pessoa resolvePessoa(ProprietarioItbiDTO dto) {
        // The lookup goes in order: the given person code, then the CPF/CNPJ, then creation. A
        // code that matches nobody falls through to the CPF/CNPJ lookup rather than failing.
        if (Objects.nonNull(dto.getPessoa())) {
            final Pessoa pessoa = pessoaService.findOne(dto.getPessoa());
            if (Objects.nonNull(pessoa)) {
                return pessoa;
            }
        }
        final Pessoa pessoa = pessoaService.findByCnpjCpf(dto.getCnpjCpf());
        if (Objects.nonNull(pessoa)) {
            return pessoa;
        }
        // The party DTO is turned into a PessoaDTO and then into the inclusion request that
        // PessoaService receives.
        return pessoaService.incluirPessoa(IncluirPessoaRequestDTO.from(dto.toPessoaDTO()));
    }
}
