/*
 * Maintains building projects (Projeto) and supports debit generation for them. beforeSave
 * validates the replaced project and the responsibles marked for SisObra. For a new project it
 * then builds the composite key, either from the number and year the user gave or from the current
 * year plus a sequence-generated number, and rejects keys already in use. After that it links
 * items, responsibles, observations and debits back to the project. The other public methods run
 * paged RSQL searches, map projects to row, detail and ISS integration responses, and fill manual
 * debit requests and item lists from project data. They also print a debit's carnê by chaining the
 * debit, carnê and PDF services. The class holds only injected collaborators and constants, with
 * no mutable state of its own.
 */
package br.com.ralronex.tributos.service.projeto;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.jpa.support.EloSequenceCache;
import br.com.ralronex.core.jpa.support.EloSequenceGenerator;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Utilizacao;
import br.com.ralronex.tributos.domain.projeto.Projeto;
import br.com.ralronex.tributos.domain.projeto.ProjetoItem;
import br.com.ralronex.tributos.domain.projeto.ProjetoPK;
import br.com.ralronex.tributos.domain.projeto.ProjetoResponsavel;
import br.com.ralronex.tributos.domain.projeto.ProjetoResponsavelPK;
import br.com.ralronex.tributos.domain.projeto.TipoResponsavelProjetoTecnico;
import br.com.ralronex.tributos.dto.DebitoCarneDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoParcelaTributoCotaUnicaDTO;
import br.com.ralronex.tributos.dto.DebitoProjetoManualDTO;
import br.com.ralronex.tributos.dto.EnderecoResumidoResponse;
import br.com.ralronex.tributos.dto.ImpressaoDTO;
import br.com.ralronex.tributos.dto.IntegracaoProjetoIssResponse;
import br.com.ralronex.tributos.dto.PessoaDTO;
import br.com.ralronex.tributos.dto.projeto.ProjetoDTO;
import br.com.ralronex.tributos.dto.projeto.ProjetoItemGeraDebitoDTO;
import br.com.ralronex.tributos.dto.projeto.ProjetoItemSubstituidoGeraDebitoDTO;
import br.com.ralronex.tributos.dto.projeto.ProjetoRowDTO;
import br.com.ralronex.tributos.repository.ProfissionalProfissaoRepository;
import br.com.ralronex.tributos.repository.projeto.ProjetoRepository;
import br.com.ralronex.tributos.rsql.RsqlCustomVisitor;
import br.com.ralronex.tributos.rsql.RsqlSpecification;
import br.com.ralronex.tributos.service.CarneService;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.DebitoCarneService;
import br.com.ralronex.tributos.service.DebitoService;
import br.com.ralronex.tributos.service.ParametroGeralService;
import br.com.ralronex.tributos.service.exception.projeto.ProjetoNotFoundException;
import br.com.ralronex.tributos.service.ws.AisePdfService;
import br.com.ralronex.tributos.util.AgrupaDebitos;

import cz.jirutka.rsql.parser.RSQLParser;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.experimental.FieldDefaults;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageRequest;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
import org.springframework.stereotype.Service;

@FieldDefaults(makeFinal = true, level = AccessLevel.PRIVATE)
@Service
@AllArgsConstructor
public class ProjetoService extends CrudService<Projeto, ProjetoPK> {

    private final ContextService contextService;
    private final EloSequenceCache eloSequenceCache;
    private final ProjetoRepository projetoRepository;
    private final DebitoService debitoService;
    private final DebitoCarneService debitoCarneService;
    private final AisePdfService aisePdfService;
    private final CarneService carneService;
    private final ParametroGeralService parametroGeralService;
    private final ProfissionalProfissaoRepository profissionalProfissaoRepository;

    /**
     * When a search string contains this path, findByRsqlProjetoRowDTOS uses
     * findDistinctProjetosByRsql instead of the inherited findByRsql.
     */
    private final String FILTRO_DEBITO_CADASTRO_GERAL = "debitos.cadastroGeral";

    /**
     * Matched exactly, case included, against the SisObra profession description of responsibles
     * of type PROJETO or PROJETO_TECNICO.
     */
    private static final String PROFISSAO_TECNOLOGO_DESCRICAO = "TECNOLOGO";

    /**
     * Steps run in a fixed order: the parent hook, then validation, then key assignment for new
     * projects only, then the child links. Validation therefore sees a null current id on a new
     * project. Responsible keys are built last because they copy the project key assigned here.
     */
    @Override
    protected void beforeSave(Projeto projeto, Authentication authentication) {

        super.beforeSave(projeto, authentication);

        validateProjetoBeforeSave(projeto);

        if (Objects.isNull(projeto.getId())) {

            ProjetoPK projetoPK = new ProjetoPK();
            projetoPK.setEntidade(contextService.getEntidadePrincipal());

            // The user-supplied branch needs both number and year; if only one is given, the
            // sequence branch runs and ignores it.
            if (projeto.getNumeroProjeto() != null && projeto.getExercicioProjeto() != null) {
                projetoPK.setExercicio(projeto.getExercicioProjeto());
                projetoPK.setProjeto(projeto.getNumeroProjeto());
                projeto.setId(projetoPK);
            } else {
                // Here the key gets no project number; EloSequenceGenerator.attrNextValues is
                // called after setId, with the Hibernate SessionFactoryImplementor unwrapped from
                // the entity manager factory.
                projetoPK.setExercicio(contextService.getExercicioAtual());
                projeto.setId(projetoPK);
                EloSequenceGenerator.attrNextValues(projeto, getEm().getEntityManagerFactory().unwrap(SessionFactoryImplementor.class), eloSequenceCache);
            }

            // Runs for both branches, so a duplicate key is rejected whether it was typed in or
            // generated. The creation date is set only after this check passes and only for new
            // projects.
            validarProjetoExistente(projetoPK, projeto);
            projeto.setData(LocalDate.now());
        }

        // Items and observations are linked only when they have no parent yet, but every debit is
        // reassigned to this project on each save.
        projeto.getItens().forEach(item -> {
            if (Objects.isNull(item.getProjeto())) {
                item.setProjeto(projeto);
            }
        });

        // An AtomicLong is used as a mutable counter inside the lambda. Only responsibles without
        // an id consume numbers. Example: getNextSequenciaResponsavel returns 3 and two new
        // responsibles are added, so they get sequences 3 and 4, while existing ones keep their
        // keys.
        AtomicLong sequencia = new AtomicLong(projeto.getNextSequenciaResponsavel());
        projeto.getResponsaveis().forEach(responsavel -> {
            if (Objects.isNull(responsavel.getId())) {
                ProjetoResponsavelPK projetoResponsavelPK = new ProjetoResponsavelPK();
                projetoResponsavelPK.setEntidade(projeto.getId().getEntidade());
                projetoResponsavelPK.setExercicio(projeto.getId().getExercicio());
                projetoResponsavelPK.setProjeto(projeto.getId().getProjeto());
                projetoResponsavelPK.setSequencia(sequencia.getAndIncrement());
                responsavel.setId(projetoResponsavelPK);
                responsavel.setProjeto(projeto);
            }
        });

        projeto.getObservacoes().forEach(observacao -> {
            if (Objects.isNull(observacao.getProjeto())) {
                observacao.setProjeto(projeto);
            }
        });

        projeto.getDebitos().forEach(debito -> debito.setProjeto(projeto));
    }

    /**
     * Self-replacement is checked first, then the SisObra rules; the first rule that fails throws.
     */
    private void validateProjetoBeforeSave(Projeto projeto) {
        throwErrorIfProjetoSubstituidoIsSameMainProject(projeto, projeto.getProjetoSubstituido());
        validarResponsaveisEnvioSisobra(projeto);
    }

    private void validarResponsaveisEnvioSisobra(Projeto projeto) {

        // Only responsibles with enviaSisobra exactly TRUE are checked; null counts as not sent,
        // so an empty list passes every rule below.
        List<ProjetoResponsavel> responsaveisSisObra = projeto.getResponsaveis().stream().filter(responsavel -> Boolean.TRUE.equals(responsavel.getEnviaSisobra())).toList();

        validarResponsavelAmbosEUnico(responsaveisSisObra);
        validarUmResponsavelPorTipo(responsaveisSisObra);
        validarTecnologoNaoEResponsavelProjeto(responsaveisSisObra);
        validarCarteiraProfissionalResponsaveis(responsaveisSisObra);
    }

    /**
     * A PROJETO_TECNICO responsible covers both roles, so it must be the only one sent. Example:
     * PROJETO_TECNICO plus TECNICO fails, and a lone PROJETO_TECNICO passes.
     */
    private void validarResponsavelAmbosEUnico(List<ProjetoResponsavel> enviados) {

        boolean possuiResponsavelAmbos = enviados.stream().anyMatch(r ->
                TipoResponsavelProjetoTecnico.PROJETO_TECNICO.equals(r.getTipoProjetoTecnico()));

        if (possuiResponsavelAmbos && enviados.size() > 1) {
            throw new EloValidationException("Quando houver um Responsável Projeto/Técnico marcado para envio ao SisObra, ele deve ser o único marcado.");
        }
    }

    /**
     * Example: PROJETO plus TECNICO passes, while two TECNICO responsibles fail.
     */
    private void validarUmResponsavelPorTipo(List<ProjetoResponsavel> enviados) {

        if (contarResponsavelEnviadoPorTipo(enviados, TipoResponsavelProjetoTecnico.TECNICO) > 1L ||
                contarResponsavelEnviadoPorTipo(enviados, TipoResponsavelProjetoTecnico.PROJETO) > 1L ||
                contarResponsavelEnviadoPorTipo(enviados, TipoResponsavelProjetoTecnico.PROJETO_TECNICO) > 1L) {
            throw new EloValidationException("Deve haver apenas um responsável por tipo marcado para envio ao SisObra.");
        }
    }

    /**
     * Fails when a PROJETO or PROJETO_TECNICO responsible has the TECNOLOGO profession; a TECNICO
     * tecnólogo or a null profession passes.
     */
    private void validarTecnologoNaoEResponsavelProjeto(List<ProjetoResponsavel> enviados) {
        boolean possuiTecnologoInvalido = enviados.stream().anyMatch(r ->
                (TipoResponsavelProjetoTecnico.PROJETO.equals(r.getTipoProjetoTecnico()) || TipoResponsavelProjetoTecnico.PROJETO_TECNICO.equals(r.getTipoProjetoTecnico())) &&
                        Objects.nonNull(r.getProfissaoSisobra()) &&
                        PROFISSAO_TECNOLOGO_DESCRICAO.equals(r.getProfissaoSisobra().getDescricao()));

        if (possuiTecnologoInvalido) {
            throw new EloValidationException("O tipo de responsável técnico Tecnólogo não pode ser utilizado para Responsável pelo Projeto.");
        }
    }

    /**
     * Responsibles without a person are skipped. The repository is queried once per person until
     * the first one without a professional card is found, because anyMatch stops there.
     */
    private void validarCarteiraProfissionalResponsaveis(List<ProjetoResponsavel> enviados) {
        boolean possuiSemCarteira = enviados.stream()
                .filter(r -> Objects.nonNull(r.getPessoa()))
                .anyMatch(r -> !profissionalProfissaoRepository.possuiCarteiraProfissional(r.getPessoa().getId()));

        if (possuiSemCarteira) {
            throw new EloValidationException("O profissional selecionado não possui carteira profissional informada. Atualize o cadastro do profissional antes de enviar as informações ao SisObra.");
        }
    }

    private long contarResponsavelEnviadoPorTipo(List<ProjetoResponsavel> responsaveis, TipoResponsavelProjetoTecnico tipo) {

        return responsaveis.stream()
                .filter(r -> tipo.equals(r.getTipoProjetoTecnico()))
                .count();
    }

    /**
     * Nothing is checked when no project is replaced. Otherwise the two keys are compared with
     * ProjetoPK.equals, and a match is rejected with HTTP 400.
     */
    private void throwErrorIfProjetoSubstituidoIsSameMainProject(Projeto projetoAtual, Projeto projetoSubstituido) {
        if (projetoSubstituido == null) return;
        ProjetoPK idProjetoAtual = projetoAtual.getId();
        ProjetoPK idProjetoSubstituido = projetoSubstituido.getId();
        if (idProjetoSubstituido.equals(idProjetoAtual)) {
            throw new RestException(
                    HttpStatus.BAD_REQUEST,
                    "Projeto substituído não pode ser o mesmo que está o projeto atual"
            );
        }
    }

    /**
     * A null search, or one without the debit registry path, goes to the inherited findByRsql.
     * Either page is then mapped row by row into ProjetoRowDTO.
     */
    public Page<ProjetoRowDTO> findByRsqlProjetoRowDTOS(String search, Pageable pageable) {
        Page<Projeto> projetos = Objects.nonNull(search) && search.contains(FILTRO_DEBITO_CADASTRO_GERAL) ? findDistinctProjetosByRsql(search, pageable) : findByRsql(search, pageable);

        return projetos.map(ProjetoRowDTO::from);
    }

    /**
     * Throws ProjetoNotFoundException carrying the requested key when no project exists.
     */
    public ProjetoDTO findOneProjetoDTO(ProjetoPK id) {

        return findById(id)
                .map(ProjetoDTO::from)
                .orElseThrow(() -> new ProjetoNotFoundException(id));
    }

    /**
     * Loads the projects integrated for the given process and year, then maps each one with
     * mapIntegracaoProjetoIssResponse, keeping the repository's order.
     */
    public List<IntegracaoProjetoIssResponse> findProjetoIntegracao(Long idProcesso, Long exercicio) {
        List<Projeto> projetos = projetoRepository.findAllProjetosIntegradosByProcessoAndExercicio(idProcesso, exercicio);
        return projetos.stream().map(this::mapIntegracaoProjetoIssResponse).collect(Collectors.toList());
    }

    /**
     * Responsible, registry and payment option are dereferenced without null checks, so each must
     * be present on the project. The key parts are copied one by one into the response.
     */
    public IntegracaoProjetoIssResponse mapIntegracaoProjetoIssResponse(Projeto projeto) {

        IntegracaoProjetoIssResponse response = new IntegracaoProjetoIssResponse();
        response.setResponsavel(setResponsavel(projeto));
        response.setEndereco(setEndereco(projeto));
        response.setArt(projeto.getArt());
        response.setExercicio(projeto.getId().getExercicio());
        response.setEntidade(projeto.getId().getEntidade());
        response.setProjeto(projeto.getId().getProjeto());
        response.setOpcaoPagamento(projeto.getOpcaoPagamento().getCodigo());
        return response;
    }

    private PessoaDTO setResponsavel(Projeto projeto) {
        PessoaDTO responsavel = new PessoaDTO();
        responsavel.setNome(projeto.getResponsavel().getNome());
        responsavel.setCnpjCpf(projeto.getResponsavel().getCnpjCpf());
        return responsavel;
    }

    /**
     * Only the registry itself is required. Neighbourhood, city (with state), street and street
     * type are each filled only when present and otherwise left unset.
     */
    private EnderecoResumidoResponse setEndereco(Projeto projeto) {
        EnderecoResumidoResponse endereco = new EnderecoResumidoResponse();
        CadastroGeral cadastroGeral = projeto.getCadastroGeral();
        endereco.setCep(cadastroGeral.getCep());
        endereco.setNumero(cadastroGeral.getNumero());
        endereco.setComplemento(cadastroGeral.getComplemento());
        Optional.ofNullable(cadastroGeral.getBairro()).ifPresent(bairro -> endereco.setBairro(bairro.getDescricao()));
        Optional.ofNullable(cadastroGeral.getCidade()).ifPresent(cidade -> {
            endereco.setCidade(cidade.getDescricao());
            endereco.setUnidadeFederacao(cidade.getUnidadeFederacao());
        });
        Optional.ofNullable(cadastroGeral.getLogradouro()).ifPresent(logradouro -> {
            endereco.setLogradouro(logradouro.getDescricao());
            Optional.ofNullable(logradouro.getTipoLogradouro()).ifPresent(tipo -> endereco.setTipoLogradouro(tipo.getDescricao()));
        });

        return endereco;
    }

    public void validateTipoObra(Projeto projeto) {
        if (projeto.getTipoObra() == null) {
            throw new EloValidationException(String.format(
                    "Não existe um tipo de obra para o projeto %d do exercício %d. Faça o cadastro para continuar.",
                    projeto.getId().getProjeto(),
                    projeto.getId().getExercicio()
            ));
        }
    }

    /**
     * compareTo ignores scale, so 0.00 counts as zero and is rejected, as are null and negative
     * areas; 0.01 passes.
     */
    public void validateArea(Projeto projeto) {
        if (projeto.getArea() == null || projeto.getArea().compareTo(BigDecimal.ZERO) <= 0) {
            throw new EloValidationException(String.format(
                    "A área do projeto %d do exercício %d é inválida. Verifique o cadastro.",
                    projeto.getId().getProjeto(),
                    projeto.getId().getExercicio()
            ));
        }
    }

    /**
     * The debit DTO with its payment forms is handed to CarneService to create the carnê. That
     * carnê's number is then used to fetch the PDF, which is wrapped for printing.
     */
    public ImpressaoDTO geraCarneDebitoProjeto(DebitoIdDTO debitoIdDTO) {

        DebitoCarneDTO debitoCarneDTO = getDebitoCarneComFormasPagamento(debitoIdDTO);

        return ImpressaoDTO.from(aisePdfService.fetchCarne(carneService.geraCarne(debitoCarneDTO).getNumeroCarne()));
    }

    /**
     * Loads the debit and copies it into a carnê DTO. It then replaces the DTO's payment forms
     * with the web-available parcels and single quotas, grouped by debit and payment form through
     * AgrupaDebitos.
     */
    public DebitoCarneDTO getDebitoCarneComFormasPagamento(DebitoIdDTO debitoIdDTO) {

        Debito debito = debitoService.findOne(debitoIdDTO.getIdDebito());
        DebitoCarneDTO debitoCarneDTO = DebitoCarneDTO.from(debito);

        List<DebitoParcelaTributoCotaUnicaDTO> formasPagamento = debitoCarneService.findAllDebitoAgrupadoPorFormaPagamentoDisponivelWeb(debitoCarneDTO.getIdDebito());

        debitoCarneDTO.setFormasPagamento(AgrupaDebitos.agrupaDebitosPorDebitoEFormaPagamento(formasPagamento));

        return debitoCarneDTO;
    }

    // Consulta RSQL paginada, sem a ordenação do pageable recebido.
    public Page<Projeto> findDistinctProjetosByRsql(String search, Pageable pageable) {
        // A null, empty or blank search yields a null specification, which is passed to findAll as
        // is. Otherwise the parsed RSQL tree is turned into a specification by RsqlCustomVisitor
        // and wrapped in RsqlSpecification.
        RSQLParser parser = new RSQLParser();
        Specification<Projeto> specification = Optional.ofNullable(search)
                .filter(s -> !s.trim().isEmpty())
                .map(parser::parse)
                .map(node -> (Specification<Projeto>) node.accept(new RsqlCustomVisitor()))
                .map(RsqlSpecification::new)
                .orElse(null);

        Pageable pageableSemSort = PageRequest.of(pageable.getPageNumber(), pageable.getPageSize());

        return projetoRepository.findAll(specification, pageableSemSort);
    }

    /**
     * The alert message is built before the lookup result is checked. An exception is thrown only
     * when findOne returns a project for the key.
     */
    public void validarProjetoExistente(ProjetoPK projetoPK, Projeto projeto) {
        Optional<Projeto> projetoExistente = Optional.ofNullable(projetoRepository.findOne(projetoPK));
        String mensagemAlerta = builderMensagemValidacao(projetoPK, projeto);

        projetoExistente.ifPresent(projetoAtual -> {
            throw new EloValidationException(mensagemAlerta);
        });
    }

    /**
     * The hint depends on where the key came from: with a user-supplied number and year it asks
     * the user to check them, otherwise, for a sequence-generated key, it says to try again.
     */
    private String builderMensagemValidacao(ProjetoPK projetoPK, Projeto projeto) {

        StringBuilder mensagem = new StringBuilder(String.format("Já existe um projeto de número %d para o ano %d .",
                projetoPK.getProjeto(), projetoPK.getExercicio()));

        if (projeto.getNumeroProjeto() != null && projeto.getExercicioProjeto() != null) {
            mensagem.append("\nVerifique o número e o exercício informado para o projeto.");
        } else {
            mensagem.append("\nTente novamente.");
        }

        return mensagem.toString();
    }

    /**
     * Throws HTTP 404 naming number/year when the project is missing; otherwise fills the request
     * in place and returns nothing.
     */
    public void updateDadosProjeto(DebitoProjetoManualDTO request) {
        ProjetoPK projetoId = request.getProjetoId();

        Projeto projeto = findById(projetoId).orElseThrow(() -> new RestException(HttpStatus.NOT_FOUND,
                String.format("Não foi encontrado o projeto %s/%s", projetoId.getProjeto(), projetoId.getExercicio())));

        setDadosDoProjetoNaGeracaoDeDebito(request, projeto);
    }

    /**
     * Type of work is checked before area, so a project missing both reports only the type.
     */
    public void validateProjeto(Projeto projeto) {
        validateTipoObra(projeto);
        validateArea(projeto);
    }

    /**
     * The request always receives the project entity. Registry and registry type are copied only
     * when the general parameter is on. Each formula takes the use of the first project item whose
     * id equals its item reference, or null when none matches.
     */
    private void setDadosDoProjetoNaGeracaoDeDebito(DebitoProjetoManualDTO dto, Projeto projeto) {
        dto.setProjetoEntity(projeto);

        if (usaDadosProjetoParaGeracaoDeDebito()) {
            dto.setCadastroGeral(projeto.getCadastroGeral().getCadastroGeral());
            dto.setTipoCadastro(projeto.getCadastroGeral().getTipoCadastro());
        }

        dto.getFormulas().forEach(formula -> {
            Utilizacao utilizacao = projeto.getItens()
                    .stream()
                    .filter(item -> item.getId().equals(formula.getProjetoItem()))
                    .findFirst()
                    .map(ProjetoItem::getUtilizacao)
                    .orElse(null);

            formula.setUtilizacao(utilizacao);
        });
    }

    /**
     * Reads the USA_CADASTRO_PROJETO_GERACAO_DEBITO general parameter as a boolean.
     */
    private boolean usaDadosProjetoParaGeracaoDeDebito() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.USA_CADASTRO_PROJETO_GERACAO_DEBITO);

    }

    /**
     * Throws HTTP 404 when the project is missing. The list from toList cannot be resized, but its
     * DTOs are still filled in afterwards by addItensSubstituidos.
     */
    public List<ProjetoItemGeraDebitoDTO> getProjetoItensByProjetoPK(ProjetoPK projetoPK) {
        Projeto projeto = findById(projetoPK)
                .orElseThrow(() -> new RestException(
                        HttpStatus.NOT_FOUND,
                        String.format("Não foi encontrado o projeto %s/%s",
                                projetoPK.getProjeto(),
                                projetoPK.getExercicio())));

        List<ProjetoItemGeraDebitoDTO> itensDTO = projeto.getItens()
                .stream()
                .map(ProjetoItemGeraDebitoDTO::from)
                .toList();

        addItensSubstituidos(projeto, itensDTO);

        return itensDTO;
    }

    /**
     * Collectors.toMap throws IllegalStateException if two items share an id. The replaced project
     * is read through each item's own project, and each DTO built for it receives the whole DTO
     * list.
     */
    private void addItensSubstituidos(Projeto projeto, List<ProjetoItemGeraDebitoDTO> itensDTO) {
        Map<Long, ProjetoItem> itemById = projeto.getItens()
                .stream()
                .collect(Collectors.toMap(
                        ProjetoItem::getId,
                        Function.identity()
                ));

        itensDTO.forEach(itemDTO -> {
            ProjetoItem item = itemById.get(itemDTO.getId());
            Optional.ofNullable(item.getProjeto().getProjetoSubstituido())
                    .ifPresent(substituido -> itemDTO.setProjetoSubstituido(
                            ProjetoItemSubstituidoGeraDebitoDTO.from(
                                    substituido,
                                    item,
                                    itensDTO)));
        });
    }
}
