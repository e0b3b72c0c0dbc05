/*
 * Records splits and merges of property registrations as DivisaoUnificacaoLote entries linked to
 * the registrations involved. desmembrar saves the edited origin and prepares each new
 * registration by clearing child ids, renumbering sequences and replacing observations. It then
 * saves the new registrations and stores a DIVISAO entry. unificar validates the request, then
 * changes the origin in memory in a fixed order: summed areas, copied segments, merged frontages,
 * observation. Only after that does saveCadastroImobiliarios persist the merged registrations and
 * the origin, before the UNIFICACAO entry is saved. The frontage merges work through shared,
 * mutated objects, so the order of steps inside them matters.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.CrudService;
import br.com.ralronex.tributos.domain.CadastroGeral;
import br.com.ralronex.tributos.domain.CadastroGeralIsencao;
import br.com.ralronex.tributos.domain.CadastroGeralObservacao;
import br.com.ralronex.tributos.domain.Isencao;
import br.com.ralronex.tributos.domain.Logradouro;
import br.com.ralronex.tributos.domain.LogradouroTestada;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoDivisaoUnificacaoLote;
import br.com.ralronex.tributos.domain.TipoImovel;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliario;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioSegmento;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestada;
import br.com.ralronex.tributos.domain.imobiliario.CadastroImobiliarioTestadaGenerica;
import br.com.ralronex.tributos.domain.imobiliario.DivisaoUnificacaoLote;
import br.com.ralronex.tributos.dto.DebitosEmAbertoComTotalizadorDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.CadastroImobiliarioUnificacaoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.DesmembrarCadastroImobiliarioDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.ObservacaoDTO;
import br.com.ralronex.tributos.dto.cadastroimobiliario.UnificarCadastroImobiliarioDTO;
import br.com.ralronex.tributos.repository.SequenceGeneratorRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.util.ListUtils;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collector;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

/**
 * Lombok generates the constructor that receives every final field below, which is how Spring
 * supplies these collaborators.
 */
@RequiredArgsConstructor
@Service
public class DivisaoUnificacaoLoteService extends CrudService<DivisaoUnificacaoLote, Long> {
    private final CadastroImobiliarioService cadastroImobiliarioService;
    private final CadastroGeralObservacaoService cadastroGeralObservacaoService;
    private final DebitoEmAbertoService debitoEmAbertoService;
    private final IsencaoService isencaoService;
    private final CadastroGeralIsencaoService cadastroGeralIsencaoService;
    private final CadastroGeralService cadastroGeralService;
    private final ParametroGeralService parametroGeralService;
    /**
     * Supplies database sequence values used as ids for frontages copied into the origin during a
     * merge.
     */
    private final SequenceGeneratorRepository sequenceGeneratorRepository;

    /**
     * Saves the origin first, with flush, and reloads it by id so the lot entry refers to the
     * persisted origin. The origin is saved with both flags FALSE, the new registrations with TRUE
     * then FALSE. Returns the id of the saved lot entry, not of any registration.
     */
    public Long desmembrar(final DesmembrarCadastroImobiliarioDTO desmembramento) {
        CadastroImobiliario cadastroImobiliarioOrigem = cadastroImobiliarioService
                .findOne(cadastroImobiliarioService.saveDTOWithFlush(desmembramento.getCadastroOrigem(),
                        Boolean.FALSE, Boolean.FALSE).getId());

        // The same user value is stamped on every new registration's observation and on the lot
        // entry.
        String usuario = SecurityUtils.getUserAise();
        // Built once and shared by every new registration and the lot entry. For example, origin
        // 100 with new registrations 101 and 102 gives "...Cadastro 100, gerando o(s) Novo(s)
        // Cadastro(s): 101, 102". The %d needs an integral value.
        final String observacao = String.format(
                "Desmembramento do Cadastro %d, gerando o(s) Novo(s) Cadastro(s): %s",
                desmembramento.getCadastroOrigem().getCadastroGeral(),
                desmembramento.getNovosCadastros()
                        .stream()
                        .map(CadastroImobiliarioDTO::getCadastroGeral)
                        .map(Object::toString)
                        .collect(Collectors.joining(", ")));

        // The DTOs are changed in place before any of them is saved; the save loop below reads
        // these same objects.
        desmembramento.getNovosCadastros().stream().forEach(cadastro -> {
            // Clearing ids makes the copied depths save as new records. Sequences are rewritten in
            // list order, each one set to index + 1.
            ListUtils.forEachWithCounter(cadastro.getProfundidades(), (index, profundidade) -> {
                profundidade.setId(null);
                profundidade.setSequencia(index + 1L);
            });

            // Segments are renumbered the same way. Their answers and the filled answers nested in
            // them also lose their ids, so the whole tree is saved as new records.
            ListUtils.forEachWithCounter(cadastro.getSegmentos(), (index, segmento) -> {
                segmento.setId(null);
                segmento.setSequencia(index + 1L);
                segmento.getRespostasSegmento().forEach(resposta -> {
                    resposta.setId(null);
                    resposta.getRespostasPreenchidas()
                            .forEach(respostaPreenchida -> respostaPreenchida.setId(null));
                });
            });
            // Owners, both kinds of frontage and terrain answers only lose their ids; they have no
            // sequence to renumber.
            cadastro.getProprietarios().forEach(proprietario -> proprietario.setId(null));
            cadastro.getTestadas().forEach(testada -> testada.setId(null));
            cadastro.getTestadasGenericas().forEach(testada -> testada.setId(null));
            cadastro.getRespostasTerreno().forEach(resposta -> {
                resposta.setId(null);
                resposta.getRespostasPreenchidas()
                        .forEach(respostaPreenchida -> respostaPreenchida.setId(null));
            });
            // Green areas are renumbered from index + 1, like depths and segments.
            ListUtils.forEachWithCounter(cadastro.getAreasVerde(), (index, areaVerde) -> {
                areaVerde.setId(null);
                areaVerde.setSequencia(index + 1L);
            });
            // Any observations carried over are discarded, leaving exactly one: the split text
            // with sequence 1, today's date and the current user.
            cadastro.getObservacoes().clear();
            cadastro.getObservacoes().add(new ObservacaoDTO(1L, observacao, LocalDate.now(), usuario, null, null, null,
                    Boolean.FALSE, Boolean.FALSE));

            // A new registration left with no segments cannot stay PREDIAL and becomes
            // TERRITORIAL. Other property types are left as they are.
            if (cadastro.getSegmentos().isEmpty() && TipoImovel.PREDIAL.equals(cadastro.getTipoImovel())) {
                cadastro.setTipoImovel(TipoImovel.TERRITORIAL);
            }
        });

        // Each new registration is saved with flush and then reloaded by id. The list keeps the
        // order of getNovosCadastros.
        List<CadastroImobiliario> cadastrosSalvos = desmembramento.getNovosCadastros()
                .stream()
                .map(cadastro -> cadastroImobiliarioService.saveDTOWithFlush(cadastro, Boolean.TRUE, Boolean.FALSE))
                .map(CadastroImobiliarioDTO::getId)
                .map(cadastroImobiliarioService::findOne)
                .collect(Collectors.toList());

        // The entry points to the origin as its main registration and holds the newly created
        // ones.
        DivisaoUnificacaoLote divisaoUnificacaoLote = new DivisaoUnificacaoLote();
        divisaoUnificacaoLote.setCadastroImobiliario(cadastroImobiliarioOrigem);
        divisaoUnificacaoLote.setTipo(TipoDivisaoUnificacaoLote.DIVISAO);
        divisaoUnificacaoLote.setData(LocalDateTime.now());
        divisaoUnificacaoLote.setUsuario(usuario);
        divisaoUnificacaoLote.setObservacao(observacao);
        divisaoUnificacaoLote.getCadastrosImobiliarios().addAll(cadastrosSalvos);

        // Persists the lot entry through the inherited CrudService save, passing null as its
        // second argument.
        return save(divisaoUnificacaoLote, null).getId();
    }

    /**
     * Validation runs before anything is loaded or changed, so an empty selection or a blocking
     * debt leaves every registration untouched.
     */
    public DivisaoUnificacaoLote unificar(final UnificarCadastroImobiliarioDTO unificarCadastroImobiliarioDTO) {
        validateComExclusaoLogica(unificarCadastroImobiliarioDTO);

        CadastroImobiliario cadastroImobiliarioOrigem = cadastroImobiliarioService
                .findOne(unificarCadastroImobiliarioDTO.getIdCadastroOrigem());
        // The joined cadastroGeral numbers of the selection, separated by ", ", are reused in the
        // origin's observation and the lot entry's text.
        final String textoCadastroUnificadoObservacao = unificarCadastroImobiliarioDTO.getCadastrosSelecionados()
                .stream()
                .map(CadastroImobiliarioUnificacaoDTO::getCadastroGeral)
                .map(Object::toString)
                .collect(Collectors.joining(", "));

        final String observacaoCadastroOrigem = String.format("Unificação do(s) Cadastro(s): %s",
                textoCadastroUnificadoObservacao);
        final String observacaoCadastrosUnificados = String.format("Unificado ao Cadastro: %s",
                cadastroImobiliarioOrigem.getCadastroGeral());
        final String observacaoUnificacao = String.format("Unificação do Cadastro %d, com o(s) Cadastro(s): %s",
                cadastroImobiliarioOrigem.getCadastroGeral(),
                textoCadastroUnificadoObservacao);
        String usuario = SecurityUtils.getUserAise();

        // Each selected registration is loaded and gets the "Unificado ao Cadastro" observation
        // before any merging. The list keeps the selection order.
        List<CadastroImobiliario> cadastrosUnificados = unificarCadastroImobiliarioDTO
                .getCadastrosSelecionados()
                .stream()
                .map(CadastroImobiliarioUnificacaoDTO::getId)
                .map(cadastroImobiliarioService::findOne)
                .map(cadastroImobiliario -> addObservacaoAoCadastrosImobiliarios(cadastroImobiliario,
                        observacaoCadastrosUnificados,
                        usuario))
                .collect(Collectors.toList());
        // These steps only change the origin in memory. The origin's own observation is added
        // last, after the merges.
        unifyValoresAreasCadastrosOrigem(cadastroImobiliarioOrigem, cadastrosUnificados);
        unifySegmentos(cadastroImobiliarioOrigem, cadastrosUnificados);
        // The general parameter picks which frontage collection is merged; the other collection on
        // the origin is left as it is.
        if (utilizaTestadaGenerica()) {
            unifyTestadasGenericas(cadastroImobiliarioOrigem, cadastrosUnificados);
        } else {
            unifyTestadas(cadastroImobiliarioOrigem, cadastrosUnificados);
        }
        addObservacaoAoCadastrosImobiliarios(cadastroImobiliarioOrigem, observacaoCadastroOrigem, usuario);

        DivisaoUnificacaoLote divisaoUnificacaoLote = new DivisaoUnificacaoLote();
        divisaoUnificacaoLote.setCadastroImobiliario(cadastroImobiliarioOrigem);
        divisaoUnificacaoLote.setTipo(TipoDivisaoUnificacaoLote.UNIFICACAO);
        divisaoUnificacaoLote.setData(LocalDateTime.now());
        divisaoUnificacaoLote.setUsuario(usuario);
        divisaoUnificacaoLote.setObservacao(observacaoUnificacao);
        divisaoUnificacaoLote.getCadastrosImobiliarios().addAll(cadastrosUnificados);

        // Registrations are saved before the lot entry that references them.
        saveCadastroImobiliarios(unificarCadastroImobiliarioDTO, cadastroImobiliarioOrigem, cadastrosUnificados);

        // Unlike desmembrar, returns the saved entry itself.
        return save(divisaoUnificacaoLote, null);
    }

    /**
     * The exclusion flag picks the branch. When true, each merged registration is saved and then
     * logically excluded. Otherwise each one is linked to the requested exemption and saved. The
     * origin is saved last in both cases.
     */
    private void saveCadastroImobiliarios(final UnificarCadastroImobiliarioDTO unificarCadastroImobiliarioDTO,
                                          final CadastroImobiliario cadastroImobiliarioOrigem,
                                          final List<CadastroImobiliario> cadastrosUnificados) {
        if (unificarCadastroImobiliarioDTO.getExclusaoLogica()) {
            cadastrosUnificados
                    .stream()
                    .forEach(cadastroImobiliario -> saveUnificacaoComExclusaoLogica(cadastroImobiliario));
        } else {
            // The exemption is looked up once, before the loop, so a missing or unknown exemption
            // fails before any merged registration is saved.
            Isencao isencao = findIsencao(unificarCadastroImobiliarioDTO);

            cadastrosUnificados
                    .stream()
                    .forEach(cadastroImobiliario -> {
                        // Looks up the link by the registration's id and the exemption's id, so a
                        // registration that already has this exemption gets no duplicate link.
                        Optional<CadastroGeralIsencao> cadastroGeralIsencao = cadastroGeralIsencaoService
                                .findByCadastroGeralIdAndIsencaoId(cadastroImobiliario.getId(), isencao.getId());

                        if (!cadastroGeralIsencao.isPresent()) {
                            CadastroGeralIsencao cadastroGeralIsencaoNovo = new CadastroGeralIsencao();
                            cadastroGeralIsencaoNovo.setCadastroGeral(cadastroImobiliario);
                            cadastroGeralIsencaoNovo.setIsencao(isencao);
                            cadastroGeralIsencaoService.create(cadastroGeralIsencaoNovo);
                            // The new link is also added to the in-memory collection so the save
                            // below sees it.
                            cadastroImobiliario.getCadastroGeralIsencoes().add(cadastroGeralIsencaoNovo);
                        }

                        cadastroImobiliarioService.save(cadastroImobiliario, null);
                    });
        }
        cadastroImobiliarioService.save(cadastroImobiliarioOrigem, null);
    }

    /**
     * Saves first, so the merge observation added earlier is stored, then excludes the
     * registration logically by id.
     */
    private void saveUnificacaoComExclusaoLogica(CadastroImobiliario cadastroImobiliario) {
        cadastroImobiliarioService.save(cadastroImobiliario, null);
        cadastroGeralService.excludeCadastroLogicamente(cadastroImobiliario.getId());
    }

    /**
     * A null exemption id and an id with no match both raise a validation error. The second
     * message includes the id.
     */
    private Isencao findIsencao(UnificarCadastroImobiliarioDTO unificarCadastroImobiliarioDTO) {
        if (Objects.isNull(unificarCadastroImobiliarioDTO.getIsencaoId())) {
            throw new EloValidationException("N\u0101o é possível salvar unificação sem isenção.");
        }

        return isencaoService.findById(unificarCadastroImobiliarioDTO.getIsencaoId())
                .orElseThrow(
                        () -> new EloValidationException(String.format("Não foi possível encontrar isenção de id %d.",
                                unificarCadastroImobiliarioDTO.getIsencaoId())));
    }

    /**
     * Checks in order: the selection is not empty, and the exclusion flag is not null. Debt checks
     * run only when the flag is true and an origin id is given: the origin first, then each
     * selected registration. The first registration with debt throws and stops the checks.
     */
    private void validateComExclusaoLogica(final UnificarCadastroImobiliarioDTO unificarCadastroImobiliarioDTO) {
        if (unificarCadastroImobiliarioDTO.getCadastrosSelecionados().isEmpty()) {
            throw new EloValidationException("Nenhum cadastro para unificação selecionado.");
        }

        if (Objects.isNull(unificarCadastroImobiliarioDTO.getExclusaoLogica())) {
            throw new EloValidationException("Exclusão lógica é obrigatória");
        }

        if (unificarCadastroImobiliarioDTO.getExclusaoLogica()
                && Objects.nonNull(unificarCadastroImobiliarioDTO.getIdCadastroOrigem())) {
            validateDebitosEmAberto(unificarCadastroImobiliarioDTO.getIdCadastroOrigem());

            unificarCadastroImobiliarioDTO
                    .getCadastrosSelecionados()
                    .stream()
                    .forEach(cadastroImobiliarioUnificacaoDTO ->
                            validateDebitosEmAberto(cadastroImobiliarioUnificacaoDTO.getId()));
        }
    }

    /**
     * Loads the grouped open debts filtered to one registration. Any total above zero blocks the
     * merge. compareTo ignores scale, so 0.00 passes and 0.01 throws with the registration's
     * cadastroGeral number.
     */
    private void validateDebitosEmAberto(final Long idCadastro) {
        DebitosEmAbertoComTotalizadorDTO debitosEmAbertoComTotalizadorDTO = debitoEmAbertoService
                .loadDebitosAbertosAgrupados(createStringFilter(idCadastro), Boolean.TRUE);

        if (debitosEmAbertoComTotalizadorDTO.getValorTotal().compareTo(BigDecimal.ZERO) > 0) {
            CadastroGeral cadastroGeral = cadastroGeralService.findOne(idCadastro);
            throw new EloValidationException(
                    String.format("O cadastro %d possui débitos pendentes. Não será possível unifica-lo.",
                            cadastroGeral.getCadastroGeral()));
        }
    }

    /**
     * Builds the filter fragment that limits the debt query to the registration with this key. For
     * example, 42 gives " TRIBCADASTROGERAL.IDKEY = 42 ".
     */
    private String createStringFilter(final Long id) {
        return String.format(" TRIBCADASTROGERAL.IDKEY = %d ", id);
    }

    /**
     * Each of the five area fields becomes the origin's value plus every merged value, with null
     * counted as zero. For example, lot areas of 300 on the origin and 200 and null on the merged
     * registrations give 500. With an empty list the origin keeps its value, or gets zero if it
     * had none.
     */
    private void unifyValoresAreasCadastrosOrigem(final CadastroImobiliario cadastroImobiliarioOrigem,
                                                  final List<CadastroImobiliario> cadastrosUnificados) {
        cadastroImobiliarioOrigem
                .setAreaLote(
                        cadastrosUnificados.stream()
                                .map(cad -> Optional.ofNullable(cad.getAreaLote()).orElse(BigDecimal.ZERO))
                                .reduce(Optional.ofNullable(cadastroImobiliarioOrigem.getAreaLote())
                                        .orElse(BigDecimal.ZERO), BigDecimal::add));
        cadastroImobiliarioOrigem
                .setAreaUtilLote(
                        cadastrosUnificados.stream()
                                .map(cad -> Optional.ofNullable(cad.getAreaUtilLote()).orElse(BigDecimal.ZERO))
                                .reduce(Optional.ofNullable(cadastroImobiliarioOrigem.getAreaUtilLote())
                                        .orElse(BigDecimal.ZERO), BigDecimal::add));
        cadastroImobiliarioOrigem
                .setAreaPrivativa(
                        cadastrosUnificados.stream()
                                .map(cad -> Optional.ofNullable(cad.getAreaPrivativa()).orElse(BigDecimal.ZERO))
                                .reduce(Optional.ofNullable(cadastroImobiliarioOrigem.getAreaPrivativa())
                                        .orElse(BigDecimal.ZERO), BigDecimal::add));
        cadastroImobiliarioOrigem
                .setAreaComum(
                        cadastrosUnificados.stream()
                                .map(cad -> Optional.ofNullable(cad.getAreaComum()).orElse(BigDecimal.ZERO))
                                .reduce(Optional.ofNullable(cadastroImobiliarioOrigem.getAreaComum())
                                        .orElse(BigDecimal.ZERO), BigDecimal::add));
        cadastroImobiliarioOrigem
                .setAreaTotalConstruida(
                        cadastrosUnificados.stream()
                                .map(cad -> Optional.ofNullable(cad.getAreaTotalConstruida()).orElse(BigDecimal.ZERO))
                                .reduce(Optional.ofNullable(cadastroImobiliarioOrigem.getAreaTotalConstruida())
                                        .orElse(BigDecimal.ZERO), BigDecimal::add));
    }

    /**
     * The counter starts at the origin's last sequence, so copies continue the numbering. For
     * example, a last sequence of 3 and two copied segments give 4 and 5.
     */
    private void unifySegmentos(final CadastroImobiliario imobiliarioOrigem,
                                final List<CadastroImobiliario> imobiliariosParaUnificar) {
        final AtomicLong sequencia = new AtomicLong(imobiliarioOrigem.getLastSequencia());

        // Segments with demolitions are not carried into the origin.
        final List<CadastroImobiliarioSegmento> segmentosSemDemolicao = getSegmentosSemDemolicoes(
            imobiliariosParaUnificar
        );

        final List<CadastroImobiliarioSegmento> segmentosValidosParaUnificar =
            segmentosSemDemolicao
                .stream()
                .map(segmento ->  getNewSegmento(imobiliarioOrigem, segmento, sequencia))
                .collect(Collectors.toList());

        // The origin's own segments are appended after the copies, and mergeSegmentos receives the
        // combined list.
        segmentosValidosParaUnificar.addAll(imobiliarioOrigem.getSegmentos());
        imobiliarioOrigem.mergeSegmentos(segmentosValidosParaUnificar);
    }

    /**
     * Collects the segments of all merged registrations, in list order, keeping only those for
     * which semDemolicoes is true.
     */
    private List<CadastroImobiliarioSegmento> getSegmentosSemDemolicoes(
        List<CadastroImobiliario> imobiliariosParaUnificar) {
        return imobiliariosParaUnificar
            .stream()
            .flatMap(i -> i.getSegmentos().stream())
            .filter(CadastroImobiliarioSegmento::semDemolicoes)
            .toList();
    }

    /**
     * Copies a segment without its id, sequence, owner fields, answers or demolitions. Sequence,
     * tipoCadastro and cadastroGeral are then taken from the origin. Answers and demolitions are
     * not copied. The shared counter gives each copy a distinct, increasing sequence.
     */
    private CadastroImobiliarioSegmento getNewSegmento(
      final CadastroImobiliario imobiliarioOrigem,
      final CadastroImobiliarioSegmento segmento,
      AtomicLong sequencia
    ) {
        CadastroImobiliarioSegmento newSegmento = segmento.copyIgnoringProperties("id",
            "sequencia",
            "tipoCadastro",
            "cadastroGeral",
            "respostasSegmento",
            "demolicoes");

        newSegmento.setSequencia(sequencia.incrementAndGet());
        newSegmento.setTipoCadastro(imobiliarioOrigem.getTipoCadastro());
        newSegmento.setCadastroGeral(imobiliarioOrigem.getCadastroGeral());

        return newSegmento;
    }

    /**
     * The origin's generic frontages are grouped by street. The collector sums each group's size
     * into its first element, so each map value is one of the origin's own objects now holding the
     * combined size. The merged registrations' frontages are grouped the same way across all
     * registrations. For example, origin A=10 and A=5 with merged A=4 and B=6 ends as A=19 plus a
     * copy of B=6.
     */
    private void unifyTestadasGenericas(final CadastroImobiliario cadastroImobiliarioOrigem,
                                        final List<CadastroImobiliario> cadastrosUnificados) {

        final Map<Logradouro, Optional<CadastroImobiliarioTestadaGenerica>> mapAgrupaTestadasDoMesmoLogradouro =
                cadastroImobiliarioOrigem.getTestadasGenericas().stream()
                        .collect(Collectors.groupingBy(CadastroImobiliarioTestadaGenerica::getLogradouro,
                                acumularValoresGenerica()
                        ));

        // groupingBy only creates a key for a non-empty group, so each Optional here holds a value
        // and get cannot fail.
        final List<CadastroImobiliarioTestadaGenerica> testadasASeremUnificadasAgrupadas = cadastrosUnificados.stream()
                .flatMap(cadastroImobiliario -> cadastroImobiliario.getTestadasGenericas().stream())
                .collect(Collectors.groupingBy(CadastroImobiliarioTestadaGenerica::getLogradouro,
                        acumularValoresGenerica()
                ))
                .values()
                .stream()
                .map(Optional::get)
                .collect(Collectors.toList());

        // This list holds the same objects as the map, so sizes added later by the street filter
        // also show up in it.
        final List<CadastroImobiliarioTestadaGenerica> listTestadasDoMesmoLogradouro =
                mapAgrupaTestadasDoMesmoLogradouro.values()
                        .stream()
                        .map(Optional::get)
                        .collect(Collectors.toList());

        // Read from the origin's list before it is cleared below: the counter starts at the
        // highest existing code, or 0 if there is none. Copies then get max+1, max+2 and so on.
        final AtomicLong nextCodigoTestadaGenericaValido =
                getNextCodigoTestadaGenericaValido(cadastroImobiliarioOrigem.getTestadasGenericas());
        final List<CadastroImobiliarioTestadaGenerica> testadasGenericasAdicionarAoOriginal =
                retornaTestadasLogradouroDiferenteGenerica(testadasASeremUnificadasAgrupadas,
                        mapAgrupaTestadasDoMesmoLogradouro)
                        .stream()
                        .map(testadaToCopy -> createNewTestadaGenerica(testadaToCopy, nextCodigoTestadaGenericaValido))
                        .collect(Collectors.toList());

        // The list is rebuilt in place, keeping the same collection instance. This is safe because
        // the entries to keep were already collected into separate lists.
        cadastroImobiliarioOrigem.getTestadasGenericas().clear();
        cadastroImobiliarioOrigem.getTestadasGenericas().addAll(Stream.concat(listTestadasDoMesmoLogradouro.stream(),
                        testadasGenericasAdicionarAoOriginal.stream())
                .collect(Collectors.toList()));

    }

    /**
     * A filter with a side effect. A merged frontage whose street exists on the origin adds its
     * size to the origin's entry and is dropped. Only frontages on new streets are returned.
     */
    private List<CadastroImobiliarioTestadaGenerica> retornaTestadasLogradouroDiferenteGenerica(
            final List<CadastroImobiliarioTestadaGenerica> testadasASeremUnificadasAgrupadas,
            final Map<Logradouro, Optional<CadastroImobiliarioTestadaGenerica>> mapAgruapaTestadasDoMesmoLogradouro) {
        return testadasASeremUnificadasAgrupadas.stream()
                .filter(testaUnificada -> {
                    if (mapAgruapaTestadasDoMesmoLogradouro.containsKey(testaUnificada.getLogradouro())) {
                        final Optional<CadastroImobiliarioTestadaGenerica> testadaCadastroOrigem =
                                mapAgruapaTestadasDoMesmoLogradouro
                                        .get(testaUnificada.getLogradouro());

                        testadaCadastroOrigem.ifPresent(cadastroImobiliarioTestadaGenerica -> cadastroImobiliarioTestadaGenerica
                                .setTamanho(cadastroImobiliarioTestadaGenerica.getTamanho()
                                        .add(testaUnificada.getTamanho()))
                                );
                        return false;
                    }
                    return true;
                }).collect(Collectors.toList());
    }

    /**
     * Reducing without an identity returns an Optional. The accumulator changes and returns the
     * first element, so the grouped frontage objects themselves carry the sums, including those
     * still held by the merged registrations.
     */
    private Collector<CadastroImobiliarioTestadaGenerica, ?, Optional<CadastroImobiliarioTestadaGenerica>> acumularValoresGenerica() {
        return Collectors.reducing(
                (accum, element) -> {
                    accum.setTamanho(accum.getTamanho().add(element.getTamanho()));
                    return accum;
                });
    }

    /**
     * Each copy gets its id from the named database sequence and its code from the shared counter,
     * so codes continue after the origin's highest code.
     */
    private CadastroImobiliarioTestadaGenerica createNewTestadaGenerica(
            final CadastroImobiliarioTestadaGenerica testadaToCopy, AtomicLong nextCodigoValido) {
        final Long nextVal = sequenceGeneratorRepository.getNextVal("S_TRIBIMOBILIARIOTESTADAGENERI");
        final CadastroImobiliarioTestadaGenerica testadaNew = testadaToCopy.copy();
        testadaNew.setCodigoTestadaGenerica(nextCodigoValido.incrementAndGet());
        testadaNew.setId(nextVal);
        return testadaNew;
    }

    /**
     * Returns a counter set to the highest generic-frontage code in the list, or 0 when the list
     * is empty. The caller increments it before each use.
     */
    public AtomicLong getNextCodigoTestadaGenericaValido(
            final List<CadastroImobiliarioTestadaGenerica> listTestadasDoMesmoLogradouro) {
        return new AtomicLong(
                listTestadasDoMesmoLogradouro
                        .stream()
                        .mapToLong(CadastroImobiliarioTestadaGenerica::getCodigoTestadaGenerica)
                        .max()
                        .orElse(0L));
    }


    /**
     * Same merge as for generic frontages, summing tamanhoTestada instead. The origin is grouped
     * by getLogradouroTestada, the merged frontages by getIdLogradouroTestada, and matches are
     * looked up in the origin map by getLogradouroTestada. Copies get a new id but keep their
     * other copied values.
     */
    private void unifyTestadas(final CadastroImobiliario cadastroImobiliarioOrigem,
                               final List<CadastroImobiliario> cadastrosUnificados) {

        final Map<LogradouroTestada, Optional<CadastroImobiliarioTestada>> mapAgrupaTestadasDoMesmoLogradouro =
                cadastroImobiliarioOrigem.getTestadas().stream()
                        .collect(Collectors.groupingBy(CadastroImobiliarioTestada::getLogradouroTestada,
                                acumularValores()
                        ));

        // Frontages of different merged registrations that share a street id are first combined
        // into one, with their sizes summed.
        final List<CadastroImobiliarioTestada> testadasASeremUnificadasAgrupadas = cadastrosUnificados.stream()
                .flatMap(cadastroImobiliario -> cadastroImobiliario.getTestadas().stream())
                .collect(Collectors.groupingBy(CadastroImobiliarioTestada::getIdLogradouroTestada,
                        acumularValores()
                ))
                .values()
                .stream()
                .map(Optional::get)
                .collect(Collectors.toList());

        final List<CadastroImobiliarioTestada> listTestadasDoMesmoLogradouro =
                mapAgrupaTestadasDoMesmoLogradouro.values()
                        .stream()
                        .map(Optional::get)
                        .collect(Collectors.toList());

        final List<CadastroImobiliarioTestada> testadasAdicionarAoOriginal =
                retornaTestadasLogradouroDiferente(testadasASeremUnificadasAgrupadas,
                        mapAgrupaTestadasDoMesmoLogradouro)
                        .stream()
                        .map(this::createNewTestada)
                        .collect(Collectors.toList());

        // Rebuilt in place, as with the generic list: the origin's combined entries first, then
        // copies for streets the origin did not have.
        cadastroImobiliarioOrigem.getTestadas().clear();

        cadastroImobiliarioOrigem.getTestadas().addAll(Stream.concat(listTestadasDoMesmoLogradouro.stream(),
                        testadasAdicionarAoOriginal.stream())
                .collect(Collectors.toList()));
    }

    /**
     * Only the id is replaced, taken from its own database sequence. No code is renumbered here,
     * unlike generic frontages.
     */
    private CadastroImobiliarioTestada createNewTestada(final CadastroImobiliarioTestada testadaToCopy) {
        final Long nextVal = sequenceGeneratorRepository.getNextVal("S_TRIBIMOBILIARIOTESTADA_ID");
        final CadastroImobiliarioTestada testadaNew = testadaToCopy.copy();
        testadaNew.setId(nextVal);
        return testadaNew;
    }

    /**
     * Like the generic variant: matching frontages add their tamanhoTestada to the origin's entry
     * and are filtered out.
     */
    private List<CadastroImobiliarioTestada> retornaTestadasLogradouroDiferente(
            final List<CadastroImobiliarioTestada> testadasASeremUnificadasAgrupadas,
            final Map<LogradouroTestada, Optional<CadastroImobiliarioTestada>> mapAgruapaTestadasDoMesmoLogradouro) {
        return testadasASeremUnificadasAgrupadas.stream()
                .filter(testaUnificada -> {
                    if (mapAgruapaTestadasDoMesmoLogradouro.containsKey(testaUnificada.getLogradouroTestada())) {
                        final Optional<CadastroImobiliarioTestada> testadaCadastroOrigem =
                                mapAgruapaTestadasDoMesmoLogradouro
                                        .get(testaUnificada.getLogradouroTestada());

                        testadaCadastroOrigem.ifPresent(cadastroImobiliarioTestadaGenerica -> cadastroImobiliarioTestadaGenerica
                                .setTamanhoTestada(cadastroImobiliarioTestadaGenerica.getTamanhoTestada()
                                        .add(testaUnificada.getTamanhoTestada()))
                        );
                        return false;
                    }
                    return true;
                }).collect(Collectors.toList());
    }

    /**
     * Same in-place reduction as acumularValoresGenerica: the first frontage of each group
     * accumulates the summed tamanhoTestada.
     */
    private Collector<CadastroImobiliarioTestada, ?, Optional<CadastroImobiliarioTestada>> acumularValores() {
        return Collectors.reducing(
                (accum, element) -> {
                    accum.setTamanhoTestada(accum.getTamanhoTestada().add(element.getTamanhoTestada()));
                    return accum;
                });
    }

    /**
     * Reads the tax module's boolean general parameter that decides which frontage collection
     * unificar merges.
     */
    private Boolean utilizaTestadaGenerica() {
        return parametroGeralService.getParamValueAsBoolean(ParametroGeralEnum.UTILIZA_TESTADA_GENERICA,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());
    }

    /**
     * The generated observation is appended to the registration's own list, and that same list is
     * passed to addObservacoes. Returns the same registration so the call can sit inside a stream
     * map.
     */
    private CadastroImobiliario addObservacaoAoCadastrosImobiliarios(final CadastroImobiliario imobiliario, final String observacaoCadastroOrigem, final String usuario) {
        final CadastroGeralObservacao cadastroGeralObservacao =
                cadastroGeralObservacaoService.geraObservacao(imobiliario, observacaoCadastroOrigem, usuario);

        final List<CadastroGeralObservacao> observacoesToMerge = imobiliario.getObservacoes();
        observacoesToMerge.add(cadastroGeralObservacao);
        imobiliario.addObservacoes(observacoesToMerge);
        return imobiliario;
    }
}
