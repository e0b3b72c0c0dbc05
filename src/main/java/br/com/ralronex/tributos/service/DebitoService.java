/*
 * Read-side service for Debito that assembles consultation DTOs from the repository and enriches
 * installment detail with its registry office, book and negativação records. It also builds
 * report-print requests whose filter text is shared by every subreport, computes next subdivida
 * numbers, and saves a Debito together with its DebitoParcelaTributo rows. Debit pages come from
 * RSQL specifications joined with open-installment conditions, and the contencioso search
 * dispatches on filter type. For parcelamento history it walks estorno and parcelamento links
 * recursively, carrying visited-id lists through every step.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.core.service.support.ReadOnlyService;
import br.com.ralronex.tributos.domain.Cartorio;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.DebitoParcela;
import br.com.ralronex.tributos.domain.Livro;
import br.com.ralronex.tributos.domain.LivroId;
import br.com.ralronex.tributos.domain.TipoSituacaoParcela;
import br.com.ralronex.tributos.domain.negativacao.Negativacao;
import br.com.ralronex.tributos.dto.DebitoConsultaCancelamentoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaCreditoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaDTO;
import br.com.ralronex.tributos.dto.DebitoConsultaTributoPorParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoDetalheParcelasDTO;
import br.com.ralronex.tributos.dto.DebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoGeracaoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDTO;
import br.com.ralronex.tributos.dto.FiltroConsultaDebitoDividaAtivaAvulsaDTO;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.dto.SubReportDTO;
import br.com.ralronex.tributos.dto.SubReportItemDTO;
import br.com.ralronex.tributos.dto.contencioso.FiltroDebitosContenciosoDTO;
import br.com.ralronex.tributos.dto.debito.DebitoSubdividaDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.dto.negativacao.NegativacaoResumoDTO;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoDebitoOrigemDTO;
import br.com.ralronex.tributos.dto.parcelamento.ParcelamentoDebitoOrigemDTO;
import br.com.ralronex.tributos.params.DebitoParams;
import br.com.ralronex.tributos.params.NextSubdividaValueParams;
import br.com.ralronex.tributos.report.loader.EspelhoCarneParamLoader;
import br.com.ralronex.tributos.report.loader.HistoricoDebitoParamLoader;
import br.com.ralronex.tributos.repository.CartorioRepository;
import br.com.ralronex.tributos.repository.DebitoParcelaTributoRepository;
import br.com.ralronex.tributos.repository.DebitoRepository;
import br.com.ralronex.tributos.repository.LivroRepository;
import br.com.ralronex.tributos.service.exception.DebitoNotFoundException;
import br.com.ralronex.tributos.service.negativacao.NegativacaoService;
import br.com.ralronex.tributos.specs.DebitoComParcelaAbertaSpecifications;

import com.github.tennaito.rsql.misc.Mapper;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.PageImpl;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class DebitoService extends ReadOnlyService<Debito, Long> {
    private final DebitoParcelaTributoRepository debitoParcelaTributoRepository;
    private final DebitoRepository debitoRepository;
    private final HistoricoDebitoParamLoader historicoDebitoParamLoader;
    private final EspelhoCarneParamLoader espelhoCarneParamLoader;
    private final CartorioRepository cartorioRepository;
    private final LivroRepository livroRepository;
    private final ParcelamentoService parcelamentoService;
    private final NegativacaoService negativacaoService;

    /**
     * Spring injects all eight collaborators through this constructor; none is created here.
     */
    public DebitoService(DebitoParcelaTributoRepository debitoParcelaTributoRepository, DebitoRepository debitoRepository, HistoricoDebitoParamLoader historicoDebitoParamLoader,
                         CartorioRepository cartorioRepository, LivroRepository livroRepository, EspelhoCarneParamLoader espelhoCarneParamLoader, ParcelamentoService parcelamentoService, NegativacaoService negativacaoService) {
        this.debitoParcelaTributoRepository = debitoParcelaTributoRepository;
        this.debitoRepository = debitoRepository;
        this.historicoDebitoParamLoader = historicoDebitoParamLoader;
        this.cartorioRepository = cartorioRepository;
        this.livroRepository = livroRepository;
        this.espelhoCarneParamLoader = espelhoCarneParamLoader;
        this.parcelamentoService = parcelamentoService;
        this.negativacaoService = negativacaoService;
    }

    /**
     * Builds the consultation view with three repository queries: the header first, then its
     * parcela and tributo lists set onto it, so the header query must return an object for the two
     * setters to work.
     */
    public DebitoConsultaDTO getDebitosConsulta(Long id) {
        DebitoConsultaDTO debitoConsultaDTO = debitoRepository.findDebitoConsulta(id);
        debitoConsultaDTO.setDebitoConsultaParcela(debitoRepository.findDebitosParcelasConsulta(id));
        debitoConsultaDTO.setDebitoConsultaTributo(debitoRepository.findDebitosTributosConsulta(id));
        return debitoConsultaDTO;
    }

    /**
     * Loads the installment detail, then fills each related record only when its key is present:
     * the Cartorio by id, the Livro by a composite LivroId, and a NegativacaoResumoDTO built from
     * the Negativacao; an absent key leaves that field unset.
     */
    public DebitoDetalheParcelasDTO findDebitosParcelasByIdAndParcela(Long id, Long parcela) {
        DebitoDetalheParcelasDTO debitoDetalheParcelasDTO = debitoRepository.findDebitosParcelasByIdAndParcela(id, parcela);
        if (Objects.nonNull(debitoDetalheParcelasDTO.getIdCartorio())) {
            Cartorio cartorio = cartorioRepository.findOne(debitoDetalheParcelasDTO.getIdCartorio());
            debitoDetalheParcelasDTO.setCartorio(cartorio);
        }
        if (Objects.nonNull(debitoDetalheParcelasDTO.getNumeroLivro())) {
            // The book key combines entidade, the book's exercicio and the book number, all read
            // from the same detail DTO.
            LivroId livroId = LivroId.of(debitoDetalheParcelasDTO.getEntidade(), debitoDetalheParcelasDTO.getExercicioLivroId(), debitoDetalheParcelasDTO.getNumeroLivro());
            Livro livro = livroRepository.findOne(livroId);
            debitoDetalheParcelasDTO.setLivro(LivroDTO.of(livro));
        }
        if (Objects.nonNull(debitoDetalheParcelasDTO.getIdNegativacao())) {
            Negativacao negativacao = negativacaoService.findOne(debitoDetalheParcelasDTO.getIdNegativacao());
            debitoDetalheParcelasDTO.setNegativacao(NegativacaoResumoDTO.from(negativacao));
        }
        return debitoDetalheParcelasDTO;
    }

    /**
     * Builds the print request for the debit history report: report id, a filter on the td alias
     * over six key parts, the loader's parameter list, and subreports sharing that filter.
     * Example: entidade 1, exercicio 24, tipoCadastro 2, cadastroGeral 55, divida 7, subDivida 0
     * gives " td.Entidade = 1 and td.Exercicio = 24 and td.TipoCadastro = 2 and td.CadastroGeral =
     * 55 and td.GuiaRecolhimento = 7 and td.SubDivida = 0 ".
     */
    public ImprimirRelatorioDTO getImprimirHitoricoDebito(DebitoParams params) {
        ImprimirRelatorioDTO imprimirRelatorioDTO = new ImprimirRelatorioDTO();
        imprimirRelatorioDTO.setRelatorio(188);
        // The divida parameter fills the td.GuiaRecolhimento condition; the leading and trailing
        // spaces are part of the text.
        imprimirRelatorioDTO.setFiltro(String.format(
                " td.Entidade = %d and td.Exercicio = %d and td.TipoCadastro = %d and td.CadastroGeral = %d and td.GuiaRecolhimento = %d and td.SubDivida = %d ",
                params.getEntidade(), params.getExercicio(), params.getTipoCadastro(), params.getCadastroGeral(), params.getDivida(), params.getSubDivida()));
        imprimirRelatorioDTO.setListParametros(historicoDebitoParamLoader.load());
        // The filter is read back from the DTO after being set, so the subreports receive exactly
        // the text used by the main report.
        imprimirRelatorioDTO.setSubReports(createSubreportImprimirHistoricoDebito(imprimirRelatorioDTO.getFiltro()));
        return imprimirRelatorioDTO;
    }

    /**
     * Six named subreports share the main filter; because they sit in a HashSet, their iteration
     * order need not match the order written here.
     */
    private SubReportDTO createSubreportImprimirHistoricoDebito(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("PARCELAS", filtro),
                new SubReportItemDTO("RECEITAS", filtro),
                new SubReportItemDTO("CONTENCIOSO", filtro),
                new SubReportItemDTO("AUTOINFRACAO", filtro),
                new SubReportItemDTO("debcontauto_obs", filtro),
                new SubReportItemDTO("debitocancelado_obs", filtro)));
        return subReportDTO;
    }

    /**
     * Same shape as the history print, but with another report id and a five-part filter without
     * the td.Entidade condition, so only exercicio, tipo de cadastro, cadastro geral, guia and
     * subdivida are matched.
     */
    public ImprimirRelatorioDTO getImprimirEspelhoCarne(DebitoParams params) {
        ImprimirRelatorioDTO imprimirRelatorioDTO = new ImprimirRelatorioDTO();
        imprimirRelatorioDTO.setRelatorio(248);
        imprimirRelatorioDTO.setFiltro(String.format(
                " td.Exercicio = %d and td.TipoCadastro = %d and td.CadastroGeral = %d and td.GuiaRecolhimento = %d and td.SubDivida = %d ",
                params.getExercicio(), params.getTipoCadastro(), params.getCadastroGeral(), params.getDivida(), params.getSubDivida()));
        imprimirRelatorioDTO.setListParametros(espelhoCarneParamLoader.load());
        imprimirRelatorioDTO.setSubReports(createSubreportImprimirEspelhoCarne(imprimirRelatorioDTO.getFiltro()));
        return imprimirRelatorioDTO;
    }

    /**
     * Three subreports, including the carnê total, all receive the same filter as the main report.
     */
    private SubReportDTO createSubreportImprimirEspelhoCarne(String filtro) {
        SubReportDTO subReportDTO = new SubReportDTO();
        subReportDTO.setItems(Sets.newHashSet(
                new SubReportItemDTO("RECEITAS", filtro),
                new SubReportItemDTO("PARCELAS", filtro),
                new SubReportItemDTO("TotalCarne", filtro)));
        return subReportDTO;
    }

    /**
     * This and the next two per-parcela lookups pass the Debito and parcela number unchanged to
     * the repository.
     */
    public List<DebitoConsultaCancelamentoPorParcelaDTO> findCancelamentosPorParcela(Debito debito, Long parcela){
        return this.debitoRepository.findCancelamentosPorParcela(debito, parcela);
    }

    public List<DebitoConsultaCreditoPorParcelaDTO> findCreditosPorParcela(Debito debito, Long parcela){
        return this.debitoRepository.findCreditosPorParcelas(debito, parcela);
    }

    public List<DebitoConsultaTributoPorParcelaDTO> findTributosPorParcela(Debito debito, Long parcela){
        return this.debitoRepository.findTributosPorParcelas(debito, parcela);
    }

    /**
     * Reads only the debit with the highest subdivida for the same tipo de cadastro, cadastro
     * geral, exercicio and divida and returns that value plus one; with no such debit the first
     * subdivida is 0. Example: existing subdividas 0, 1 and 3 give 4.
     */
    public Long getNextValueSubdivida(NextSubdividaValueParams params) {
        return debitoRepository.findTopByTipoCadastroAndCadastroGeralCadastroGeralAndExercicioAndDividaDividaOrderBySubDividaDesc(params.getTipoCadastro(), params.getCadastroGeral(), params.getExercicio(), params.getDivida())
                .map(Debito::getSubDivida)
                .map(subdivida -> subdivida + 1)
                .orElse(0L);
    }
    public Optional<Debito> findByCompositeKey(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida, Long subDivida) {
        return debitoRepository.findByCompositeKey(entidade, exercicio, tipoCadastro, cadastroGeral, divida, subDivida);
    }

    /**
     * Adds 100 to the repository's maximum ISS-homologado subdivida, or returns the caller's
     * subDivida unchanged when there is none; e.g. a maximum of 205 yields 305, while no match
     * with subDivida 200 yields 200.
     */
    public Long getNextSubDividaIssHomologado(Long entidade, Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida, Long subDivida) {
        return debitoRepository.findMaxSubDividaIssHomologado(entidade, exercicio, tipoCadastro, cadastroGeral, divida, subDivida)
                .map(max -> max + 100)
                .orElse(subDivida);
    }

   /**
    * Both saves run in one transaction, so a runtime failure in either rolls back both; the
    * returned entity comes from the first save, while the tributo rows are collected from the
    * argument object.
    */
   @Transactional
    public Debito save(Debito debito){
        var entity = debitoRepository.save(debito);
        debitoParcelaTributoRepository.saveAll(debito.getAllDebitoParcelaTributo());
        return entity;
   }

    public List<DebitoIdDTO> findDebitosIdRelacionadosPagamento(Long entidade, Long exercicioPagamento, Long pagamento) {
        return debitoRepository.findDebitosIdRelacionadosPagamento(entidade, exercicioPagamento, pagamento);
    }

    /**
     * Signals "no match" by throwing a validation error rather than returning a flag, so it acts
     * as a guard before further work.
     */
    public void validarExisteDebitoConstituido(FiltroConsultaDebitoDTO filtro) {
        if (!debitoRepository.existeDebitoConstituido(filtro)) {
            throw new EloValidationException("O filtro informado não encontrou nenhum registro.");
        }
    }

    /**
     * Runs the repository's bulk constitution for the given cálculo inside a transaction.
     */
    @Transactional
    public void constituirDebitosCalculo(Long idCalculo) {
        debitoRepository.constituirDebitosCalculo(idCalculo);
    }

    public List<DebitoDividaAtivaAvulsaDTO> findDebitosDividaAtivaAvulsa(FiltroConsultaDebitoDividaAtivaAvulsaDTO filtro) {
        return debitoRepository.findDebitosDividaAtivaAvulsa(filtro);
    }

    public List<DebitoGeracaoDividaAtivaAvulsaDTO> findDebitogeracaoCDAAvulsa(DebitoDividaAtivaAvulsaDTO debito, Long entidade) {
        return debitoRepository.findDebitogeracaoCDAAvulsa(debito, entidade);
    }

    /**
     * Throws DebitoNotFoundException for an unknown id, then lists every debit sharing the found
     * debit's tipo de cadastro, cadastro geral, exercicio and guia de recolhimento, the debit
     * itself included.
     */
    public List<DebitoSubdividaDTO> getDebitoSubdividas(Long id) {
        Debito debito = debitoRepository.findById(id).orElseThrow(() -> new DebitoNotFoundException(id));
        List<Debito> debitoList = debitoRepository.findByTipoCadastroAndCadastroGeralCadastroGeralAndExercicioAndGuiaRecolhimento(debito.getTipoCadastro(), debito.getCadastroGeral().getCadastroGeral(), debito.getExercicio(), debito.getGuiaRecolhimento());
        return debitoList.stream().map(DebitoSubdividaDTO::from).collect(Collectors.toList());
    }

    /**
     * Same listing without loading a debit first; the repository expects tipoCadastro,
     * cadastroGeral, exercicio, divida, an order different from this method's parameters.
     */
    public List<DebitoSubdividaDTO> getDebitoSubdividasByCompositeKey(Long exercicio, Long tipoCadastro, Long cadastroGeral, Long divida) {
        List<Debito> debitoList = debitoRepository.findByTipoCadastroAndCadastroGeralCadastroGeralAndExercicioAndGuiaRecolhimento(tipoCadastro, cadastroGeral, exercicio, divida);
        return debitoList.stream().map(DebitoSubdividaDTO::from).collect(Collectors.toList());
    }

    /**
     * Expands the raw RSQL through buildRsqlFilter, converts it to a Specification using the
     * optional mapper, and ANDs temParcelaAberta before paging.
     */
    public Page<Debito> findAllByRsql(String rsqlFilter, Pageable pageable, Optional<Mapper> rsqlMapper) {
        String rsqlFilterBuilded = buildRsqlFilter(rsqlFilter);
        var specification = createSpecification(rsqlMapper, rsqlFilterBuilded).and(DebitoComParcelaAbertaSpecifications.temParcelaAberta());

        return findAll(specification, pageable);
    }

    /**
     * Debit-type contencioso search: the filter text becomes a specification without a mapper,
     * narrowed by temParcelaAbertaNoIntervalo when a parcela filter is given, otherwise by
     * temParcelaAberta. The specification selects debits, not which of their parcelas come back,
     * so each debit's list is trimmed afterwards.
     */
    private Page<Debito> buscarDebitosContencioso(FiltroDebitosContenciosoDTO filtro, Pageable pageable) {
        Optional<Mapper> empty = Optional.empty();
        Specification<Debito> specification = createSpecification(empty, buildRsqlFilter(filtro.getFiltro()));
        if (filtro.temFiltroParcela()) {
            specification = specification.and(DebitoComParcelaAbertaSpecifications.temParcelaAbertaNoIntervalo(filtro.getParcela()));
        } else {
            specification = specification.and(DebitoComParcelaAbertaSpecifications.temParcelaAberta());
        }
        Page<Debito> debitos = this.findAll(specification, pageable);
        // Trims the page content in place, so the returned page holds the same Debito objects with
        // shorter parcela lists.
        debitos.forEach(this::manterApenasParcelasAbertas);
        return debitos;
    }

    private void manterApenasParcelasAbertas(Debito debito) {
        List<DebitoParcela> parcelasAbertas = debito.getParcelas().stream()
                .filter(DebitoService::isParcelaAberta)
                .collect(Collectors.toList());
        debito.setParcelas(parcelasAbertas);
    }

    /**
     * A parcela counts as open only when it has a situação whose tipo is ABERTO; a null situação
     * or a null tipo yields false instead of an exception.
     */
    private static boolean isParcelaAberta(DebitoParcela parcela) {
        return Optional.ofNullable(parcela.getSituacaoDebito())
                .map(situacao -> TipoSituacaoParcela.ABERTO.equals(situacao.getTipoSituacaoParcela()))
                .orElse(false);
    }

    /**
     * AUTO looks up one debit by auto-infração number and year and wraps zero or one result in an
     * unpaged PageImpl; PARCELAMENTO takes the parcelamento's open debits; DEBITO runs the paged
     * specification search. Any other type raises a validation error, and a null tipo makes the
     * switch throw NullPointerException.
     */
    public Page<Debito> buscarDebitos(FiltroDebitosContenciosoDTO filtro, Pageable pageable) {
        switch (filtro.getTipo()) {
            case AUTO:
                Optional<Debito> debito = this.debitoRepository.findByAutoInfracao(filtro.getNumeroAuto(), filtro.getAnoAuto());
                return new PageImpl<>(debito.stream().collect(Collectors.toList()));
            case PARCELAMENTO:
                var debitos = this.parcelamentoService.getDebitosEmAbertoNoParcelamento(filtro.getIdParcelamento());
                // PageImpl does not slice the list, so every debit is returned with the requested
                // pageable and the list size as total.
                return new PageImpl<>(debitos, pageable, debitos.size());
            case DEBITO:
                return this.buscarDebitosContencioso(filtro, pageable);
            default:
                throw new EloValidationException("O tipo de filtro informado não é válido.");
        }
    }

    /**
     * Returns the same count as calculateHistoricoDebitoNoParcelamento under a second name.
     */
    public Long findQuantidadeParcelamentoByIdDebito(Long idDebito, Long quantidadeMaximaParcelamento) {
        return calculateHistoricoDebitoNoParcelamento(idDebito, quantidadeMaximaParcelamento);
    }

    /**
     * Starts the recursive walk with empty visited lists and a count of zero; the result never
     * exceeds quantidadeMaximaParcelamento.
     */
    public Long calculateHistoricoDebitoNoParcelamento(Long idDebito, Long quantidadeMaximaParcelamento) {
        return calculateHistoricoDebitoNoParcelamentoRecursive(idDebito, new ArrayList<>(), new ArrayList<>(), 0L, quantidadeMaximaParcelamento);
    }

    /**
     * Counts the parcelamentos behind a debit. Each step first looks for an estorno linked to the
     * debit; if found, it seeks a parcelamento for that estorno's origin and destination debits,
     * or else one for the origin alone. Without an estorno it looks up a parcelamento for the
     * debit itself. Each parcelamento found adds one, records its id and continues from its debit,
     * and the visited lists go to each query. Every recursive call adds one, so depth is bounded
     * by the maximum.
     */
    private Long calculateHistoricoDebitoNoParcelamentoRecursive(Long idDebito, List<Long> estornosVerificados, List<Long> parcelamentosVerificados, Long qtdeParcelamentos, Long quantidadeMaximaParcelamento) {
        // Stops as soon as the cap is reached: with a maximum of 2, a debit re-parcelled five
        // times reports 2, and a maximum of 0 returns 0 without any query.
        if (qtdeParcelamentos >= quantidadeMaximaParcelamento) {
            return qtdeParcelamentos;
        }

        Optional<EstornoParcelamentoDebitoOrigemDTO> estornoOpt = debitoRepository.findEstornoParcelamentoDebitoOrigem(idDebito, estornosVerificados).stream().findFirst();

        if (estornoOpt.isPresent()) {
            EstornoParcelamentoDebitoOrigemDTO estorno = estornoOpt.get();
            // The estorno id is recorded before any further lookup, so every later query receives
            // it in estornosVerificados.
            estornosVerificados.add(estorno.getIdEstornoParcelamento());

            Optional<ParcelamentoDebitoOrigemDTO> parcelamentoOpt = debitoRepository.findParcelamentoDebitoOrigem(estorno.getIdDebitoOrigem(), estorno.getIdDebitoDestino(), parcelamentosVerificados).stream().findFirst();

            // Falls back to a lookup by the origin debit alone when no parcelamento matches the
            // origin and destination pair.
            if (parcelamentoOpt.isEmpty()){
                parcelamentoOpt = debitoRepository.findParcelamentoDebitoOrigem(estorno.getIdDebitoOrigem(), parcelamentosVerificados).stream().findFirst();
            }

            if (parcelamentoOpt.isPresent()) {
                ParcelamentoDebitoOrigemDTO parcelamento = parcelamentoOpt.get();
                parcelamentosVerificados.add(parcelamento.getIdParcelamento());
                // The pre-increment passes the new count; both lists are shared, mutable
                // accumulators across the whole walk.
                return calculateHistoricoDebitoNoParcelamentoRecursive(parcelamento.getIdDebito(), estornosVerificados, parcelamentosVerificados, ++qtdeParcelamentos, quantidadeMaximaParcelamento);
            } else {
                // An estorno without a matching parcelamento ends the walk at the current count.
                return qtdeParcelamentos;
            }
        } else {
            // No estorno: the walk continues through a parcelamento found directly for this debit,
            // if any.
            Optional<ParcelamentoDebitoOrigemDTO> parcelamentoOpt = debitoRepository.findParcelamentoDebitoOrigem(idDebito, parcelamentosVerificados).stream().findFirst();

            if (parcelamentoOpt.isPresent()) {
                ParcelamentoDebitoOrigemDTO parcelamento = parcelamentoOpt.get();
                parcelamentosVerificados.add(parcelamento.getIdParcelamento());
                return calculateHistoricoDebitoNoParcelamentoRecursive(parcelamento.getIdDebito(), estornosVerificados, parcelamentosVerificados, ++qtdeParcelamentos, quantidadeMaximaParcelamento);
            } else {
                return qtdeParcelamentos;
            }
        }
    }

}
