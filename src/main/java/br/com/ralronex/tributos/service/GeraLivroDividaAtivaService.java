/*
 * Inscribes tax debts into a debt-register book (Livro) made of LivroRegistro entries, each
 * holding LivroParcelaTributo rows. The book is created from a FiltroGeraLivroDTO or loaded when
 * it already exists. Interest, fine and correction are computed for each parcela-tributo row. The
 * rows are grouped into registros, either one per debito or one per parcela. Each registro gets
 * sequence, page and inscription numbers that continue from the book's last stored values. The
 * registros are saved, each source parcela gets a new situation and an observation, and the book
 * totals are refreshed from the repository. inscreveDebitosDeParcelamentoEmDa runs this whole
 * chain, in that order, for the debts of an installment simulation.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.utils.DateUtils;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.DebitoParcelaId;
import br.com.ralronex.tributos.domain.DebitoParcelaTributo;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.LivroParcelaTributo;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicio;
import br.com.ralronex.tributos.domain.ParametroEntidadeExercicioEnum;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.Pessoa;
import br.com.ralronex.tributos.domain.TipoEventoSituacaoParcelaEnum;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.ListasNecessariasCalculaAcrescimoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroExistenteSequenciadoresDTO;
import br.com.ralronex.tributos.dto.dividaativa.TotalizadorLivroDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoDTO;
import br.com.ralronex.tributos.dto.parcelamento.SimulacaoParcelamentoDTO;
import br.com.ralronex.tributos.enums.TipoLivroDividaAtiva;
import br.com.ralronex.tributos.repository.DebitoParcelaRepository;
import br.com.ralronex.tributos.repository.GeraLivroRepository;
import br.com.ralronex.tributos.repository.LivroRegistroRepository;
import br.com.ralronex.tributos.security.SecurityUtils;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.springframework.batch.core.JobExecution;
import org.springframework.batch.core.JobParameters;
import org.springframework.batch.core.explore.JobExplorer;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Stateless Spring service: every counter and accumulator lives in method locals or in
 * caller-supplied maps, so concurrent calls share only the injected collaborators.
 */
@Service
@RequiredArgsConstructor
@Slf4j
public class GeraLivroDividaAtivaService {

    private static final String JOB_STEP_NAME = "livroDividaAtivaStep";

    private final LivroService livroService;
    private final GeraLivroRepository geraLivroRepository;
    private final EntityManager entityManager;
    private final CalculoAcrescimoService calculoAcrescimoService;
    private final GeraLivroDividaAtivaEnglobadoService geraLivroDividaAtivaEnglobadoService;
    private final DebitoObservacaoService debitoObservacaoService;
    private final ParametroEntidadeExercicioService parametroEntidadeExercicioService;
    private final SituacaoParcelaService situacaoParcelaService;
    private final DividaService dividaService;
    private final LivroRegistroRepository livroRegistroRepository;
    private final ParametroGeralService parametroGeralService;
    private final FormaPagamentoService formaPagamentoService;
    private final DebitoParcelaRepository debitoParcelaRepository;
    private final NamedParameterJdbcTemplate jdbcTemplate;
    /**
     * Used only by getFiltroByLivro, which reads the JSON filter that was stored as a batch job
     * parameter and turns it back into a FiltroGeraLivroDTO.
     */
    private final JobExplorer jobExplorer;
    private final ObjectMapper objectMapper;

    /**
     * Builds a new Livro or loads the existing one chosen by the filter (see getLivro), then saves
     * it and returns the result of livroService.save.
     */
    public Livro createLivroFromFiltro(FiltroGeraLivroDTO filtro, Boolean englobaDebitos) {
        Livro livro = getLivro(filtro, englobaDebitos);
        return livroService.save(livro, null);
    }

    /**
     * Reuses an existing book: the registros collection is emptied on the loaded entity and the
     * book is saved, so inscription can start again on the same LivroId.
     */
    public Livro getLivroParaReaproveitarById(LivroId livroId) {
        Livro livro = livroService.findOne(livroId);
        livro.getRegistros().clear();
        livro = livroService.save(livro, null);
        return livro;
    }

    /**
     * Mutates each DTO in place. Valor, juros, multa and correcao are overwritten with the values
     * CalculoAcrescimoService computes at dataReferencia, and tipoDivida is replaced by the
     * Divida's type code. Callers must run this before building registros, because
     * geraLivroRegistro and the englobado service read these fields.
     */
    public void calculaAcrescimo(List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos,
                                 Boolean englobaDebitos,
                                 LocalDate dataReferencia,
                                 FormaPagamento formaPagamentoPadrao,
                                 ListasNecessariasCalculaAcrescimoDTO lncaDTO) {

        parcelaTributos
                .forEach(parcelaTributo -> {
                    // getReference gives a lazy proxy without a query. The divida.getTipoDivida()
                    // call below is what triggers loading, and it fails if the id has no row.
                    Divida divida = entityManager.getReference(Divida.class, parcelaTributo.getIdDivida());
                    AcrescimoDTO acrescimos = AcrescimoDTO.of(parcelaTributo, divida, formaPagamentoPadrao.getId());
                    acrescimos.setDataReferencia(dataReferencia);
                    // Discount is never calculated for book inscription, so the stored values
                    // carry no desconto.
                    acrescimos.setCalculaValorDesconto(Boolean.FALSE);

                    // When debts are combined, charges are computed from the earliest due date
                    // among the parcelas instead of the row's own due date. Rows whose tipoDivida
                    // is "H" keep their own due date. A null englobaDebitos would fail on unboxing
                    // here.
                    if (englobaDebitos && !isDividaIssHomologado(parcelaTributo)) {
                        acrescimos.setDataVencimento(parcelaTributo.getMinDataVencimentoParcela());
                    }

                    // A null lists DTO is passed as an empty Optional, leaving
                    // CalculoAcrescimoService to handle that case.
                    calculoAcrescimoService.calculaAcrescimos(acrescimos, Optional.ofNullable(lncaDTO));

                    // isDividaIssHomologado reads tipoDivida before this line overwrites it. The
                    // check above therefore uses the value the DTO arrived with.
                    parcelaTributo.setTipoDivida(divida.getTipoDivida().getCodigo());
                    parcelaTributo.setValor(acrescimos.getValor());
                    parcelaTributo.setValorJuros(acrescimos.getValorJuros());
                    parcelaTributo.setValorMulta(acrescimos.getValorMulta());
                    parcelaTributo.setValorCorrecao(acrescimos.getValorCorrecao());
                });
    }

    /**
     * For each registro, marks its source parcelas as inscribed in dívida ativa and writes one
     * observation per debito. The map must hold the registros returned by
     * getParcelasParaAtualizar, which have already been saved, because updateDebitoParcela links
     * each parcela to its registro.
     */
    public void alterarSituacaoParcela(Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasPorLivroRegistroToUpdate) {
        parcelasPorLivroRegistroToUpdate.forEach((livroRegistro, listaDebitoParcelaTributoPorDebito) -> {

            // Rows are grouped by parcela number. A parcela with several tributo rows is therefore
            // updated once.
            Map<Long, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate = listaDebitoParcelaTributoPorDebito
                    .stream()
                    .collect(Collectors.groupingBy(GeraLivroDebitoParcelaTributoDTO::getParcela));

            Map<DebitoIdDTO, String> observacoes = new HashMap<>();
            Set<DebitoParcelaId> parcelasEnglobadas = new HashSet<>();

            // The first row of each group stands for the whole parcela. The key fields, situation
            // and novaSubDivida are taken from it.
            parcelasToUpdate.forEach((parcelaToUpdate, listaDebitoParcelaTributoPorParcela) ->
                    listaDebitoParcelaTributoPorParcela.stream()
                            .findFirst()
                            .ifPresent(parcela -> {
                                        // True only when the englobado service gave the parcela a
                                        // new subdivida that differs from its current one. A null
                                        // novaSubDivida means the parcela was not combined.
                                        Boolean englobouParcelas = Objects.nonNull(parcela.getNovaSubDivida())
                                                && !parcela.getSubDivida().equals(parcela.getNovaSubDivida());

                                        // The new situation is derived from the parcela's current
                                        // situation through the BAIXA_INSCRICAO_DIVIDA_ATIVA
                                        // event. Legal status is set to DIVIDA_ATIVA, and the
                                        // englobado flag is passed on.
                                        geraLivroRepository.updateDebitoParcela(
                                                DebitoParcelaId.builder()
                                                        .entidade(parcela.getEntidade())
                                                        .exercicio(parcela.getExercicio())
                                                        .tipoCadastro(parcela.getTipoCadastro())
                                                        .cadastroGeral(parcela.getCadastroGeral())
                                                        .divida(parcela.getDivida())
                                                        .subDivida(parcela.getSubDivida())
                                                        .parcela(parcela.getParcela()).build(),
                                                livroRegistro,
                                                SituacaoLegal.DIVIDA_ATIVA.getValue(),
                                                situacaoParcelaService.getNovaSituacaoParcela(TipoEventoSituacaoParcelaEnum.BAIXA_INSCRICAO_DIVIDA_ATIVA, situacaoParcelaService.findSituacaoParcelaById(parcela.getSituacaoDebito()))
                                                        .getId(),
                                                englobouParcelas);

                                        // Key for the observation. All parcelas of one debito
                                        // share it, so the observations map ends with at most one
                                        // entry per debito.
                                        DebitoIdDTO debitoId = DebitoIdDTO.of(
                                                parcela.getIdDebito(), parcela.getEntidade(), parcela.getExercicio(),
                                                parcela.getTipoCadastro(), parcela.getCadastroGeral(), parcela.getDivida(), parcela.getSubDivida());

                                        // Default text: current date in Brazilian format, the
                                        // logged user, and the book as livro/exercicio.
                                        String observacao = String.format("Inscrito em Dívida em: %s, pelo usuário: %s. Livro: %d/%d",
                                                DateUtils.formatDateBr(LocalDate.now()), SecurityUtils.getUserAise(), livroRegistro.getLivro(), livroRegistro.getExercicioLivro());

                                        // Identifies parcela 1 of the new combined subdivida. It
                                        // is used only to detect whether that subdivida was
                                        // already announced in this registro.
                                        DebitoParcelaId parcelaDebitoEnglobado = DebitoParcelaId.builder()
                                                .entidade(parcela.getEntidade())
                                                .exercicio(parcela.getExercicio())
                                                .tipoCadastro(parcela.getTipoCadastro())
                                                .cadastroGeral(parcela.getCadastroGeral())
                                                .divida(parcela.getDivida())
                                                .subDivida(parcela.getNovaSubDivida())
                                                .parcela(1L).build();

                                        // Only the first parcela that reveals a given new
                                        // subdivida gets the longer text naming it. Later parcelas
                                        // of the same subdivida keep the default text.
                                        if (englobouParcelas && !parcelasEnglobadas.contains(parcelaDebitoEnglobado)) {
                                            parcelasEnglobadas.add(parcelaDebitoEnglobado);

                                            observacao = String.format("Inscrito em Dívida em: %s, pelo usuário: %s, nova subdivida %d. Livro: %d/%d",
                                                    DateUtils.formatDateBr(LocalDate.now()),
                                                    SecurityUtils.getUserAise(),
                                                    parcela.getNovaSubDivida(),
                                                    livroRegistro.getLivro(),
                                                    livroRegistro.getExercicioLivro());
                                        }

                                        // The first observation computed for a debito wins. Later
                                        // parcelas of the same debito cannot replace it, even if
                                        // they carry the subdivida text.
                                        observacoes.putIfAbsent(debitoId, observacao);
                                    }
                            ));
            // Observations are persisted per registro after all its parcelas are updated, one save
            // per debito key.
            observacoes.forEach(debitoObservacaoService::save);
        });
    }

    /**
     * Recomputes the book's total fields from the repository's totals for this LivroId. It must
     * run after all registros are saved, or the totals miss them.
     */
    public void atualizarValorPai(Livro livro) {
        TotalizadorLivroDTO totalizadores = geraLivroRepository.getTotalizadores(livro.getId());

        livro.setValorTotalOriginal(totalizadores.getValorOriginal());
        livro.setValorTotalJuros(totalizadores.getValorJuros());
        livro.setValorTotalMulta(totalizadores.getValorMulta());
        livro.setValorTotalCorrecao(totalizadores.getValorCorrecao());
        livro.setValorTotal(totalizadores.getValorTotal());
        livroService.save(livro, null);
    }

    /**
     * With novoLivro set, builds an unsaved Livro from the filter fields and stamps it as EFETIVO.
     * Otherwise loads the book named by filtro.getLivro(). Only the new-book path reads the
     * page-size parameter.
     */
    private Livro getLivro(FiltroGeraLivroDTO filtro, Boolean englobaDebitos) {
        if (filtro.getNovoLivro()) {
            // Registros per page drives page rollover in geraLivroRegistro. A missing parameter
            // aborts with a validation error. A non-numeric value fails in Long.valueOf.
            Long parametroNumeroRegistroFolha = parametroEntidadeExercicioService.findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, ParametroEntidadeExercicioEnum.NUMERO_REGISTRO_FOLHA)
                    .map(ParametroEntidadeExercicio::getValor)
                    .map(Long::valueOf)
                    .orElseThrow(() -> new EloValidationException("É necessário configurar o número de registros por folha."));

            // The authenticated user takes precedence. The filter's usuario is used only when
            // SecurityUtils returns null, for example outside a request.
            String usuario = Optional.ofNullable(SecurityUtils.getUserAise()).orElseGet(filtro::getUsuario);

            // The book number is left null here, so the new book's number is not set by this
            // method.
            Livro livro = Livro.of(LivroId.of(filtro.getEntidade(), filtro.getExercicio(), null));
            livro.setDataInclusao(filtro.getDataInscricao());
            livro.setDataVencimentoInicial(filtro.getDataVencimentoInicial());
            livro.setDataVencimentoFinal(filtro.getDataVencimentoFinal());
            livro.setFiltroExercicioDebito(filtro.getExercicioDebito());
            livro.setFiltroCadastroGeral(filtro.getCadastroGeral());
            livro.setFiltroDivida(filtro.getDivida());
            livro.setNumeroRegistroFolha(parametroNumeroRegistroFolha);
            livro.setUsuario(usuario);
            livro.setEnglobaParcelas(englobaDebitos);
            livro.setTipoLivro(TipoLivroDividaAtiva.EFETIVO);
            return livro;
        }
        // Existing-book path: the filter fields other than livro are ignored here.
        return livroService.findOne(LivroId.of(filtro.getLivro().getEntidade(), filtro.getLivro().getExercicio(), filtro.getLivro().getLivro()));
    }

    /**
     * Debito mode: one LivroRegistro per distinct idDebito, holding all its parcela-tributo rows.
     * Each registro is also put into parcelasToUpdate for alterarSituacaoParcela. Registros are
     * returned unsaved.
     */
    public List<LivroRegistro> getRegistrosByInscricaoPorDebito(
            Livro livro, List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos,
            Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate,
            LivroExistenteSequenciadoresDTO sequenciadores,
            FormaPagamento formaPagamentoPadrao,
            Boolean englobaDebitos, FiltroGeraLivroDTO filtro) {

        List<LivroRegistro> livroRegistros = new ArrayList<>();
        // AtomicLong gives the lambda mutable counters. They start from the book's last stored
        // values, so numbering continues the existing registros. For example, a last sequence of
        // 10 gives the first new registro 11.
        AtomicLong sequencia = new AtomicLong(sequenciadores.getLastSequencia());
        AtomicLong numeroFolha = new AtomicLong(sequenciadores.getLastNumeroFolha());
        AtomicLong sequenciaFolha = new AtomicLong(sequenciadores.getLastSequenciaFolha());

        // groupingBy yields a HashMap, so the order in which debitos get sequence numbers follows
        // map iteration, not the order of the input list.
        Map<Long, List<GeraLivroDebitoParcelaTributoDTO>> debitos = parcelaTributos
                .stream()
                .collect(Collectors.groupingBy(GeraLivroDebitoParcelaTributoDTO::getIdDebito));

        // Every group holds at least one row, since groupingBy creates no empty groups.
        debitos.forEach((idDebito, listaDebitoParcelaTributoDoDebito) -> {

            LivroRegistro livroRegistro = geraLivroRegistro(livro, numeroFolha, sequenciaFolha, sequencia,
                    listaDebitoParcelaTributoDoDebito, formaPagamentoPadrao, englobaDebitos, filtro);

            parcelasToUpdate.put(livroRegistro, listaDebitoParcelaTributoDoDebito);
            livroRegistros.add(livroRegistro);
        });

        return livroRegistros;
    }

    /**
     * Parcela mode: one registro per (idDebito, parcela) pair. Two parcelas of the same debito
     * therefore take two consecutive sequence numbers.
     */
    public List<LivroRegistro> getRegistrosByInscricaoPorParcela(
            Livro livro,
            List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos,
            Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate,
            LivroExistenteSequenciadoresDTO sequenciadores, FiltroGeraLivroDTO filtro) {

        List<LivroRegistro> livroRegistros = new ArrayList<>();
        AtomicLong sequencia = new AtomicLong(sequenciadores.getLastSequencia());
        AtomicLong numeroFolha = new AtomicLong(sequenciadores.getLastNumeroFolha());
        AtomicLong sequenciaFolha = new AtomicLong(sequenciadores.getLastSequenciaFolha());

        Map<Long, Map<Long, List<GeraLivroDebitoParcelaTributoDTO>>> parcelasMap = parcelaTributos.stream()
                .collect(Collectors.groupingBy(GeraLivroDebitoParcelaTributoDTO::getIdDebito,
                        Collectors.groupingBy(GeraLivroDebitoParcelaTributoDTO::getParcela)));

        parcelasMap.forEach((idDebito, parcelas) ->
                parcelas.forEach((parcela, listaDebitoParcelaTributo) -> {

                    LivroRegistro livroRegistro = geraLivroRegistro(livro, numeroFolha, sequenciaFolha, sequencia,
                            listaDebitoParcelaTributo, null, false, filtro);

                    parcelasToUpdate.put(livroRegistro, listaDebitoParcelaTributo);
                    livroRegistros.add(livroRegistro);
                })
        );
        return livroRegistros;
    }

    /**
     * Compares against the row's current tipoDivida. After calculaAcrescimo this is the Divida's
     * type code.
     */
    private boolean isDividaIssHomologado(GeraLivroDebitoParcelaTributoDTO parcelaTributo) {
        return "H".equals(parcelaTributo.getTipoDivida());
    }

    /**
     * Creates one registro and advances the three shared counters. It fills holder and legal data
     * from the first row, optionally replaces the rows with combined ones, attaches one
     * LivroParcelaTributo per row, and sums the values.
     */
    private LivroRegistro geraLivroRegistro(
            Livro livro, AtomicLong numeroFolha, AtomicLong sequenciaFolha, AtomicLong sequencia,
            List<GeraLivroDebitoParcelaTributoDTO> listaDebitoParcelaTributo, FormaPagamento formaPagamento,
            Boolean englobaDebitos, FiltroGeraLivroDTO filtro) {

        // The sequence is incremented before use, so the registro number is always one past the
        // last assigned.
        LivroRegistro livroRegistro = LivroRegistro.of(livro, sequencia.incrementAndGet());

        // Page rollover: with 50 registros per page, a sequenciaFolha of 50 moves to the next page
        // and resets to 0. The increment below then makes this registro position 1 on the new
        // page.
        if (sequenciaFolha.get() >= livro.getNumeroRegistroFolha()) {
            numeroFolha.incrementAndGet();
            sequenciaFolha.set(0);
        }

        // Manual page and inscription numbers from the filter override the counters for every
        // registro in the call. The counters still advance underneath.
        livroRegistro.setNumeroFolha(Objects.nonNull(filtro.getNumeroFolhaManual()) ? filtro.getNumeroFolhaManual().longValue() : numeroFolha.get());
        livroRegistro.setNumeroInscricao(Objects.nonNull(filtro.getNumeroInscricaoManual()) ? filtro.getNumeroInscricaoManual().longValue() : sequencia.get());
        livroRegistro.setSequenciaFolha(sequenciaFolha.incrementAndGet());

        // Holder, cadastro and inscription date come from the first row only. All rows of a group
        // are taken to belong to the same holder.
        listaDebitoParcelaTributo
                .stream()
                .findFirst()
                .ifPresent(livroParcelaTributo -> {
                    Pessoa pessoa = entityManager.getReference(Pessoa.class, livroParcelaTributo.getPessoa());

                    livroRegistro.setPessoa(pessoa);
                    livroRegistro.setNomeContribuinte(livroParcelaTributo.getPessoaNome());
                    livroRegistro.setTipoCadastro(livroParcelaTributo.getTipoCadastro());
                    livroRegistro.setCadastroGeralId(livroParcelaTributo.getCadastroGeral());
                    livroRegistro.setDataInscricao(filtro.getDataInscricao());

                    // A Divida not found for (entidade, exercicio, divida) leaves
                    // fundamentoLegalIdAto unset instead of failing.
                    Divida divida = dividaService.findByEntidadeAndExercicioAndDivida(livroParcelaTributo.getEntidade(), livroParcelaTributo.getExercicio(), livroParcelaTributo.getDivida())
                            .orElse(null);

                    if (Objects.nonNull(divida)) {
                        livroRegistro.setFundamentoLegalIdAto(divida.getFundamentoLegalIdAto());
                    }
                });

        // A single row with tipoDivida "H" is enough to skip combination for the whole group.
        boolean tipoDividaIssHomologado = listaDebitoParcelaTributo.stream().anyMatch(this::isDividaIssHomologado);

        // Combination needs all three conditions. geraDebitoEnglobadoAndRateia returns the list to
        // use instead of the original rows, and that list is what gets attached below.
        if (englobaDebitos && !tipoDividaIssHomologado && livro.isEfetivo()) {
            listaDebitoParcelaTributo = geraLivroDividaAtivaEnglobadoService.geraDebitoEnglobadoAndRateia(livroRegistro, listaDebitoParcelaTributo, formaPagamento, filtro);
        }

        // Proxies avoid loading each DebitoParcelaTributo. The ids must exist when the registro is
        // flushed.
        listaDebitoParcelaTributo.forEach(livroParcelaTributo -> {
            DebitoParcelaTributo debitoParcelaTributo = entityManager.getReference(DebitoParcelaTributo.class, livroParcelaTributo.getIdDebitoParcelaTributo());
            livroRegistro.getParcelaTributos().add(LivroParcelaTributo.of(livroRegistro, debitoParcelaTributo, livroParcelaTributo));
        });

        // Registro totals are recomputed from the attached LivroParcelaTributo rows, so they
        // reflect combined rows when combination ran.
        livroRegistro.setValorOriginal(livroRegistro.getValorOriginalFromParcelas());
        livroRegistro.setValorPrincipal(livroRegistro.getValorPrincipalFromParcelas());
        livroRegistro.setValorJuros(livroRegistro.getValorJurosFromParcelas());
        livroRegistro.setValorMulta(livroRegistro.getValorMultaFromParcelas());
        livroRegistro.setValorCorrecao(livroRegistro.getValorCorrecaoFromParcelas());

        return livroRegistro;
    }

    /**
     * Runs in its own transaction, so its inscriptions commit or roll back independently of the
     * caller's transaction.
     */
    @Transactional(propagation = Propagation.REQUIRES_NEW)
    public void inscreveDebitosDeParcelamentoEmDa(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO) {
        // A value of "P" switches to per-parcela registros. Blank or any other value uses
        // per-debito registros.
        String parametroInscricaoPorParcela = parametroGeralService
                .getParamValueAsString(ParametroGeralEnum.TIPO_INSCRICAO_DIVIDA_ATIVA, ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // Only debts not yet inscribed are processed. These are also the source for the filter and
        // the book's entity.
        List<ParcelamentoDebitoDTO> debitosNoExercicio = simulacaoParcelamentoDTO.getDebitosParcelamento().stream()
                .filter(debitoParcela -> debitoParcela.getPossuiInscricaoEmDa().equals(Boolean.FALSE))
                .collect(Collectors.toList());

        // Combination is enabled only when the parameter value equals "S". A missing parameter
        // means false.
        Boolean englobaDebitos = parametroEntidadeExercicioService
                .findByModuloAndParametro(ModuloEnum.MODULO_TRIBUTARIO, ParametroEntidadeExercicioEnum.ENGLOBA_DEBITO_DIVIDA_ATIVA)
                .map(ParametroEntidadeExercicio::getValor)
                .map("S"::equals)
                .orElse(Boolean.FALSE);

        boolean inscricaoPorParcela = StringUtils.isNotBlank(parametroInscricaoPorParcela) && parametroInscricaoPorParcela.equals("P");
        // Entity, cadastro and tipoCadastro come from the first remaining debt. An empty list,
        // with every debt already inscribed, makes get(0) throw before any book is created.
        FiltroGeraLivroDTO filtro = createFiltroLivro(debitosNoExercicio, (long) simulacaoParcelamentoDTO.getAnoContrato(), debitosNoExercicio.get(0).getEntidade(), inscricaoPorParcela);

        Livro livro = createLivroFromFiltro(filtro, englobaDebitos);

        // The acréscimo lookup lists are built once and reused for every debt in the loop.
        ListasNecessariasCalculaAcrescimoDTO listasNecessariasCalculaAcrescimoDTO = syncInitializeListasNecessarias();

        // Installment inscription always uses the parcelado forma de pagamento. Its absence aborts
        // before any registro is written, although the book was already saved above.
        FormaPagamento formaPagamento = formaPagamentoService
                .getFormaPagamentoParcelado()
                .orElseThrow(() -> new EloValidationException("Forma de pagamento não encontrada."));

        // Each debt is handled separately: fetch rows, compute charges, build and save registros,
        // then update parcelas. Sequencers are re-read per iteration because the previous
        // iteration's registros were already saved.
        debitosNoExercicio.forEach(debito -> {
            List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos = getParcelaTributos(debito.getIdDebito(), filtro, inscricaoPorParcela);
            calculaAcrescimo(parcelaTributos, livro.getEnglobaParcelas(), filtro.getDataInscricao(), formaPagamento, listasNecessariasCalculaAcrescimoDTO);

            LivroExistenteSequenciadoresDTO sequenciadores = geraLivroRepository.getLastLivroExistenteSequenciadores(livro.getId());

            Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate = getParcelasParaAtualizar(inscricaoPorParcela,
                    livro, parcelaTributos, sequenciadores, filtro, formaPagamento);

            // Runs before alterarSituacaoParcela while the DTOs still carry novaSubDivida, so the
            // simulation can swap the original debt for its combined parcelas.
            adicionaDebitoEnglobadoASimulacao(simulacaoParcelamentoDTO, debito, parcelasToUpdate, inscricaoPorParcela, englobaDebitos);
            alterarSituacaoParcela(parcelasToUpdate);
        });

        // Totals are refreshed once, after every debt's registros are saved.
        atualizarValorPai(livro);
    }

    /**
     * Builds registros in the chosen mode, saves them in one saveAll, and returns the
     * registro-to-rows map that alterarSituacaoParcela consumes.
     */
    public Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> getParcelasParaAtualizar(boolean inscricaoPorParcela,
                                                                                               Livro livro,
                                                                                               List<GeraLivroDebitoParcelaTributoDTO> parcelaTributos,
                                                                                               LivroExistenteSequenciadoresDTO sequenciadores, FiltroGeraLivroDTO filtro, FormaPagamento formaPagamento) {
        Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate = new HashMap<>();

        // Per-debito mode passes the book's own englobaParcelas flag, not the parameter read by
        // the caller.
        List<LivroRegistro> livroRegistros = inscricaoPorParcela ?
                getRegistrosByInscricaoPorParcela(livro, parcelaTributos, parcelasToUpdate, sequenciadores, filtro) :
                getRegistrosByInscricaoPorDebito(livro, parcelaTributos, parcelasToUpdate, sequenciadores, formaPagamento, livro.getEnglobaParcelas(), filtro);

        livroRegistroRepository.saveAll(livroRegistros);
        log.info(" {} registros adicionados no livro {}.", livroRegistros.size(), livro.getId().getLivro());
        return parcelasToUpdate;
    }

    /**
     * Appends an iddebito restriction to the filter's own condition fragment, for example " and
     * (td.iddebito = 42) " followed by getFiltro(inscricaoPorParcela), and lets the repository run
     * it.
     */
    public List<GeraLivroDebitoParcelaTributoDTO> getParcelaTributos(Long idDebito, FiltroGeraLivroDTO filtro, boolean inscricaoPorParcela) {
        String filtroComIDDebito = String.format(" and (td.iddebito = %d) %s", idDebito, filtro.getFiltro(inscricaoPorParcela));

        return geraLivroRepository.getParcelaTributos(filtroComIDDebito);
    }

    /**
     * With per-debito inscription and combination on, this replaces the original debt in the
     * simulation by the open parcelas of its new combined subdivida. It removes the original id
     * from both lists, then adds one id and one ParcelamentoDebitoDTO per open parcela, each
     * flagged as already inscribed.
     */
    private void adicionaDebitoEnglobadoASimulacao(SimulacaoParcelamentoDTO simulacaoParcelamentoDTO,
                                                   ParcelamentoDebitoDTO debitoNoExercicio,
                                                   Map<LivroRegistro, List<GeraLivroDebitoParcelaTributoDTO>> parcelasToUpdate, boolean inscricaoPorParcela, Boolean englobaDebitos) {
        // Nothing changes in per-parcela mode or when combination is off, since no new subdivida
        // can exist.
        if (inscricaoPorParcela || englobaDebitos.equals(Boolean.FALSE)) {
            return;
        }

        if (!parcelasToUpdate.isEmpty()) {
            // The first row across all registros supplies entidade, exercicio, cadastro, divida
            // and novaSubDivida for the lookup. All rows of one debt share these keys.
            Optional<GeraLivroDebitoParcelaTributoDTO> livroDebitoParcelaRceita = parcelasToUpdate.values()
                    .stream()
                    .flatMap(Collection::stream)
                    .findFirst();

            // The original debt is removed even if no new parcelas are found below, which leaves
            // it out of the simulation.
            simulacaoParcelamentoDTO.getDebitos().removeIf(id -> id.equals(debitoNoExercicio.getIdDebito()));
            simulacaoParcelamentoDTO.getDebitosParcelamento().removeIf(debitosParcelamento -> debitosParcelamento.getIdDebito().equals(debitoNoExercicio.getIdDebito()));

            // If that row's novaSubDivida is null, the lookup uses a null subdivida and its result
            // depends on the repository.
            livroDebitoParcelaRceita.ifPresent(debitoParcela -> {
                List<DebitoParcela> novasParcelasEnglobadas =
                        debitoParcelaRepository.findByDebitoAndAberto(
                                debitoParcela.getEntidade(),
                                debitoParcela.getExercicio(),
                                debitoParcela.getTipoCadastro(),
                                debitoParcela.getCadastroGeral(),
                                debitoParcela.getDivida(),
                                debitoParcela.getNovaSubDivida());

                novasParcelasEnglobadas.forEach(parcela -> {
                    Long idDebito = parcela.getDebito().getId();
                    simulacaoParcelamentoDTO.getDebitos().add(idDebito);

                    ParcelamentoDebitoDTO parcelamentoDebitoDTO = new ParcelamentoDebitoDTO();
                    // Each charge is the sum over the parcela's tributos, starting from zero. A
                    // parcela with no tributos yields zero for all four.
                    BigDecimal   valorJuros = parcela.getTributos().stream().map(DebitoParcelaTributo::getValorJuros).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal valorMulta = parcela.getTributos().stream().map(DebitoParcelaTributo::getValorMulta).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal valorCorrecao = parcela.getTributos().stream().map(DebitoParcelaTributo::getValorCorrecao).reduce(BigDecimal.ZERO, BigDecimal::add);
                    BigDecimal valorDesconto = parcela.getTributos().stream().map(DebitoParcelaTributo::getValorDesconto).reduce(BigDecimal.ZERO, BigDecimal::add);


                    parcelamentoDebitoDTO.setIdDebito(idDebito);
                    parcelamentoDebitoDTO.setEntidade(parcela.getId().getEntidade());
                    parcelamentoDebitoDTO.setExercicio(parcela.getId().getExercicio());
                    parcelamentoDebitoDTO.setTipoCadastro(parcela.getId().getTipoCadastro());
                    parcelamentoDebitoDTO.setCadastroGeral(parcela.getId().getCadastroGeral());
                    parcelamentoDebitoDTO.setGuiaRecolhimento(parcela.getId().getDivida());
                    parcelamentoDebitoDTO.setSubDivida(parcela.getId().getSubDivida());
                    parcelamentoDebitoDTO.setDataLancamento(parcela.getDebito().getDataLancamento());
                    // Both valor and valorAVista use the debt's total, not a per-parcela value, so
                    // each parcela of one debt repeats the same amount.
                    parcelamentoDebitoDTO.setValor(parcela.getDebito().getValorTotalDebito());
                    parcelamentoDebitoDTO.setValorAVista(parcela.getDebito().getValorTotalDebito());
                    parcelamentoDebitoDTO.setValorJuros(valorJuros);
                    parcelamentoDebitoDTO.setValorMulta(valorMulta);
                    parcelamentoDebitoDTO.setValorCorrecao(valorCorrecao);
                    parcelamentoDebitoDTO.setValorDesconto(valorDesconto);
                    // Marked as inscribed, so a later pass of this service filters it out.
                    parcelamentoDebitoDTO.setPossuiInscricaoEmDa(Boolean.TRUE);

                    simulacaoParcelamentoDTO.getDebitosParcelamento().add(parcelamentoDebitoDTO);
                });
            });
        }
    }

    /**
     * Derives a book filter from the simulation debts. It collects comma-joined exercicios, guias
     * and subdividas, for example exercicios 2019 and 2020 become "2019,2020". The due-date range
     * spans every open parcela of those debts.
     */
    private FiltroGeraLivroDTO createFiltroLivro(List<ParcelamentoDebitoDTO> debitosNoExercicio, Long exercicio, Long entidade, boolean isInscricaoPorParcela) {
        FiltroGeraLivroDTO filtro = new FiltroGeraLivroDTO();

        String exercicios = debitosNoExercicio.stream()
                .map(ParcelamentoDebitoDTO::getExercicio)
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining(","));

        String guias = debitosNoExercicio.stream()
                .map(ParcelamentoDebitoDTO::getGuiaRecolhimento)
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining(","));

        String subs = debitosNoExercicio.stream()
                .map(ParcelamentoDebitoDTO::getSubDivida)
                .filter(Objects::nonNull)
                .map(Object::toString)
                .collect(Collectors.joining(","));

        // One repository query per debt collects every open parcela. These parcelas are used only
        // to find the earliest and latest due dates.
        List<DebitoParcela> debitosParcela = debitosNoExercicio.stream().map(debito -> {
                    return debitoParcelaRepository.findByDebitoAndAberto(debito.getEntidade(), debito.getExercicio(), debito.getTipoCadastro(), debito.getCadastroGeral(),
                            debito.getGuiaRecolhimento(), debito.getSubDivida());
                }
        ).flatMap(Collection::stream).collect(Collectors.toList());

        // With no open parcelas or no due dates, both Optionals are empty and the filter's date
        // bounds stay unset.
        Optional<LocalDate> dataInicial = debitosParcela.stream().map(DebitoParcela::getDataVencimento).filter(Objects::nonNull).min(LocalDate::compareTo);
        Optional<LocalDate> dataFinal = debitosParcela.stream().map(DebitoParcela::getDataVencimento).filter(Objects::nonNull).max(LocalDate::compareTo);

        // Cadastro fields come from the first debt only. Debts are assumed to share the same
        // cadastro, and a null cadastroGeral there would fail on toString.
        filtro.setTipoCadastro(debitosNoExercicio.get(0).getTipoCadastro());
        filtro.setCadastroGeral(debitosNoExercicio.get(0).getCadastroGeral().toString());
        filtro.setEntidade(entidade);
        filtro.setExercicio(exercicio);
        filtro.setDivida(guias);
        filtro.setExercicioDebito(exercicios);
        filtro.setSubDivida(subs);

        dataInicial.ifPresent(filtro::setDataVencimentoInicial);
        dataFinal.ifPresent(filtro::setDataVencimentoFinal);
        // In per-debito mode, the latest due date also caps which parcelas count as overdue.
        if (!isInscricaoPorParcela)
            dataFinal.ifPresent(filtro::setParcelasVencidasAte);

        return filtro;
    }

    /**
     * Delegates to CalculoAcrescimoService. The result is passed into calculaAcrescimo for every
     * debt of the run.
     */
    private ListasNecessariasCalculaAcrescimoDTO syncInitializeListasNecessarias() {
        return calculoAcrescimoService.createNecessariasCalculaAcrescimo();
    }

    /**
     * Reads the filter JSON stored under the "filtro" job parameter of the book's batch execution.
     * The book must have a batch execution, and a missing parameter returns null.
     */
    public FiltroGeraLivroDTO getFiltroByLivro(Livro livro) {
        JobExecution jobExecution = jobExplorer.getJobExecution(livro.getBatchJobExecution().getId());
        JobParameters jobParameters = jobExecution.getJobParameters();
        return convertStringIntoObject(jobParameters.getString("filtro"), FiltroGeraLivroDTO.class);
    }

    /**
     * A null input returns null. Malformed JSON is logged and rethrown as an unchecked
     * RuntimeException that wraps the Jackson error.
     */
    private <T> T convertStringIntoObject(String input, Class<T> clazz) {
        try {
            return input != null ? objectMapper.readValue(input, clazz) : null;
        } catch (JsonProcessingException e) {
            log.error("Não foi possível converter a string {} para objeto do tipo {}", input, clazz);
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
