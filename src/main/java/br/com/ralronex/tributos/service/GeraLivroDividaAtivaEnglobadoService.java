/*
 * Merges a caller's list of debit parcel-by-tax entries into one new consolidated debit registered
 * in the active-debt book, then reconciles the origin entries with it.
 * geraDebitoEnglobadoAndRateia first calls geraDebitoEnglobado, which copies the header from the
 * lowest-numbered entry, builds a single parcel carrying the total value and one tax line per tax
 * code, and persists it through GeraDebitoService. Accruals are then calculated for the new
 * debit's tax lines. For each tax, the gap between those accruals and the origin entries' accruals
 * is added to that tax's lowest parcel. The input entries are mutated in place and returned.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.enumerable.common.ModuloEnum;
import br.com.ralronex.core.exception.EloValidationException;
import br.com.ralronex.tributos.domain.Divida;
import br.com.ralronex.tributos.domain.DividaFormaPagamento;
import br.com.ralronex.tributos.domain.FormaPagamento;
import br.com.ralronex.tributos.domain.LivroRegistro;
import br.com.ralronex.tributos.domain.ParametroGeralEnum;
import br.com.ralronex.tributos.domain.TipoCadastro;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.dto.DebitoIdDTO;
import br.com.ralronex.tributos.dto.DebitoManualDTO;
import br.com.ralronex.tributos.dto.DebitoManualObservacaoDTO;
import br.com.ralronex.tributos.dto.DebitoManualParcelaDTO;
import br.com.ralronex.tributos.dto.DebitoManualTributoDTO;
import br.com.ralronex.tributos.domain.SituacaoLegal;
import br.com.ralronex.tributos.dto.acrescimo.AcrescimoDTO;
import br.com.ralronex.tributos.dto.dividaativa.FiltroGeraLivroDTO;
import br.com.ralronex.tributos.dto.dividaativa.GeraLivroDebitoParcelaTributoDTO;
import br.com.ralronex.tributos.enums.debito.TipoPrograma;
import br.com.ralronex.tributos.enums.livrodividaativa.TipoVencimentoDebitoEnglobado;
import br.com.ralronex.tributos.service.acrescimo.calculo.CalculoAcrescimoService;
import br.com.ralronex.tributos.service.autoinfracao.AutoInfracaoService;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Lombok generates the constructor that Spring uses to inject the five final collaborators.
 */
@Service
@AllArgsConstructor
public class GeraLivroDividaAtivaEnglobadoService {

    private final CalculoAcrescimoService calculaAcrescimosService;
    private final GeraDebitoService geraDebitoService;
    private final ParametroGeralService parametroGeralService;
    private final AutoInfracaoService autoInfracaoService;
    private final DividaService dividaService;

    /**
     * The method returns the same list it receives, with fields changed in place. Example: origin
     * ISS entries with juros 10 and 5 (sum 15) and a calculated juros of 18 on the new debit add 3
     * to the lowest ISS parcel; a calculated juros of 12 would subtract 3. Afterwards each tax's
     * origin juros, multa and correção add up to the new debit's values.
     */
    @Transactional
    public List<GeraLivroDebitoParcelaTributoDTO> geraDebitoEnglobadoAndRateia(LivroRegistro livroRegistro,
            List<GeraLivroDebitoParcelaTributoDTO> listaDebitoParcelaTributo, FormaPagamento formaPagamento, FiltroGeraLivroDTO filtro) {

        DebitoManualDTO debitoEnglobadoDTO = geraDebitoEnglobado(livroRegistro, listaDebitoParcelaTributo, filtro);

        // One accrual request is built per tax line of the new debit, using the payment form id
        // and the entity taken from the book registry key.
        List<AcrescimoDTO> acrescimos = debitoEnglobadoDTO.getTributos().stream()
                .map(tributo -> AcrescimoDTO.of(debitoEnglobadoDTO, tributo, formaPagamento.getId(), livroRegistro.getId().getLivro().getId().getEntidade()))
                .collect(Collectors.toList());

        List<AcrescimoDTO> debitosComAcrescimos = calculaAcrescimosService.calculaAcrescimos(acrescimos);

        // Entries are grouped by the same tax code used to build the debit's tax lines, so the
        // filters in the difference methods match those lines.
        Map<String, List<GeraLivroDebitoParcelaTributoDTO>> debitoOrigemPorTributo = listaDebitoParcelaTributo.stream()
                .collect(Collectors.groupingBy(GeraLivroDebitoParcelaTributoDTO::getTributo));

        // groupingBy never yields an empty group, so min always finds a parcel to absorb the
        // difference.
        debitoOrigemPorTributo.forEach((tributo, listaDebitoParcelaTributoDTO) -> listaDebitoParcelaTributoDTO.stream()
                .min(Comparator.comparing(GeraLivroDebitoParcelaTributoDTO::getParcela)).ifPresent(primeiraParcelaDesteTributo -> {
                    BigDecimal diferencaValorJuros = diferencaValorJurosDebitoEnglobadoComOrigemDoTributo(tributo, debitosComAcrescimos, listaDebitoParcelaTributoDTO);
                    BigDecimal diferencaValorMulta = diferencaValorMultaDebitoEnglobadoComOrigemDoTributo(tributo, debitosComAcrescimos, listaDebitoParcelaTributoDTO);
                    BigDecimal diferencaValorCorrecao = diferencaValorCorrecaoDebitoEnglobadoComOrigemDoTributo(tributo, debitosComAcrescimos, listaDebitoParcelaTributoDTO);
                    primeiraParcelaDesteTributo.setValorJuros(primeiraParcelaDesteTributo.getValorJuros().add(diferencaValorJuros));
                    primeiraParcelaDesteTributo.setValorMulta(primeiraParcelaDesteTributo.getValorMulta().add(diferencaValorMulta));
                    primeiraParcelaDesteTributo.setValorCorrecao(primeiraParcelaDesteTributo.getValorCorrecao().add(diferencaValorCorrecao));
        }));

        // Every origin entry records the sub-debt number that the debit generator assigned to the
        // new debit.
        listaDebitoParcelaTributo.forEach(geraLivroDebitoParcelaTributoDTO -> geraLivroDebitoParcelaTributoDTO.setNovaSubDivida(debitoEnglobadoDTO.getSubDivida()));

        return listaDebitoParcelaTributo;
    }

    /**
     * Sums the juros calculated for this tax on the new debit and subtracts the juros summed over
     * this tax's origin entries. A result of zero leaves the parcel unchanged.
     */
    private BigDecimal diferencaValorJurosDebitoEnglobadoComOrigemDoTributo(String tributo, List<AcrescimoDTO> debitosEnglobado,
            List<GeraLivroDebitoParcelaTributoDTO> debitosOrigem) {
        BigDecimal valorJurosDebitoEnglobado = debitosEnglobado.stream()
                .filter(acrescimoTributo -> acrescimoTributo.getTributo().equals(tributo))
                .map(AcrescimoDTO::getValorJuros).reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal valorJurosDebitoOrigem = debitosOrigem.stream().map(GeraLivroDebitoParcelaTributoDTO::getValorJuros).reduce(BigDecimal.ZERO, BigDecimal::add);
        return valorJurosDebitoEnglobado.subtract(valorJurosDebitoOrigem);
    }

    /**
     * Same calculation as the juros difference, applied to multa.
     */
    private BigDecimal diferencaValorMultaDebitoEnglobadoComOrigemDoTributo(String tributo, List<AcrescimoDTO> debitosEnglobado,
            List<GeraLivroDebitoParcelaTributoDTO> debitosOrigem) {
        BigDecimal valorMultaDebitoEnglobado = debitosEnglobado.stream()
                .filter(acrescimoTributo -> acrescimoTributo.getTributo().equals(tributo))
                .map(AcrescimoDTO::getValorMulta).reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal valorMultaDebitoOrigem = debitosOrigem.stream().map(GeraLivroDebitoParcelaTributoDTO::getValorMulta).reduce(BigDecimal.ZERO, BigDecimal::add);
        return valorMultaDebitoEnglobado.subtract(valorMultaDebitoOrigem);
    }

    /**
     * Same calculation as the juros difference, applied to correção.
     */
    private BigDecimal diferencaValorCorrecaoDebitoEnglobadoComOrigemDoTributo(String tributo, List<AcrescimoDTO> debitosEnglobado,
            List<GeraLivroDebitoParcelaTributoDTO> debitosOrigem) {
        BigDecimal valorCorrecaoDebitoEnglobado = debitosEnglobado.stream()
                .filter(acrescimoTributo -> acrescimoTributo.getTributo().equals(tributo))
                .map(AcrescimoDTO::getValorCorrecao).reduce(BigDecimal.ZERO, BigDecimal::add);

        BigDecimal valorCorrecaoDebitoOrigem = debitosOrigem.stream().map(GeraLivroDebitoParcelaTributoDTO::getValorCorrecao).reduce(BigDecimal.ZERO, BigDecimal::add);
        return valorCorrecaoDebitoEnglobado.subtract(valorCorrecaoDebitoOrigem);
    }

    /**
     * Builds the consolidated debit, persists it and returns the DTO with the generated sub-debt
     * set. An empty list throws EloValidationException before anything is persisted.
     */
    protected DebitoManualDTO geraDebitoEnglobado(LivroRegistro livroRegistro, List<GeraLivroDebitoParcelaTributoDTO> listaDebitoParcelaTributo, FiltroGeraLivroDTO filtro) {

        String parametroInscricaoPorParcela = parametroGeralService.getParamValueAsString(ParametroGeralEnum.TIPO_INSCRICAO_DIVIDA_ATIVA,
                ModuloEnum.MODULO_TRIBUTARIO.getValue());

        // When the general parameter equals "D", the caller's entries are all flagged as not
        // parcelado before the debit is built.
        if (parametroInscricaoPorParcela.equals("D")) {
            listaDebitoParcelaTributo.forEach(geraLivro -> geraLivro.setParcelado(false));
        }

        DebitoManualDTO debitoEnglobadoDTO = DebitoManualDTO.getDebitoNaoValidaPermissaoDivida();

        GeraLivroDebitoParcelaTributoDTO primeiraParcela = listaDebitoParcelaTributo.stream()
                .min(Comparator.comparing(GeraLivroDebitoParcelaTributoDTO::getParcela))
                .orElseThrow(() -> new EloValidationException("Não encontrado primeira parcela"));

        // The function fills the shared debit header and observation from this entry and returns
        // the same entry, so primeiraParcela is unchanged.
        primeiraParcela = geraDebitoLivroDividaAtiva(debitoEnglobadoDTO, listaDebitoParcelaTributo, livroRegistro).apply(primeiraParcela);

        LocalDate dataVencimentoPrimeiraParcelaNovoDebito = getDataVencimento(primeiraParcela, filtro.getTipoVencimentoDebitoEnglobado(),
                filtro.getDataVencimentoDebitoEnglobado());

        BigDecimal valorTotal = listaDebitoParcelaTributo.stream().map(GeraLivroDebitoParcelaTributoDTO::getValor)
                .reduce(BigDecimal.ZERO, BigDecimal::add);
        // This overwrites the launch date copied from the origin entry, so it must run after the
        // header function is applied.
        debitoEnglobadoDTO.setDataLancamento(livroRegistro.getDataInscricao());
        // The new debit has a single parcel holding the sum of every entry, for example 100 + 50 +
        // 30 = 180.
        debitoEnglobadoDTO.getParcelas().add(getDebitoParcelaLivroDividaAtiva(livroRegistro, dataVencimentoPrimeiraParcelaNovoDebito, valorTotal));
        // Tax lines are numbered 0, 1, 2… in map iteration order, and that order is not tied to
        // the input list order.
        AtomicLong ordemTributo = new AtomicLong();

        Map<String, List<GeraLivroDebitoParcelaTributoDTO>> debitosPorTributo = listaDebitoParcelaTributo.stream()
                .collect(Collectors.groupingBy(GeraLivroDebitoParcelaTributoDTO::getTributo));

        // Example: ISS entries of 100 and 50 and one TAXA entry of 30 give tax lines ISS 150 and
        // TAXA 30. Together these equal the parcel total.
        debitosPorTributo.forEach((tributo, listaDebitoParcelaTributoDTO) -> {
            BigDecimal somaPorTributo =
                    listaDebitoParcelaTributoDTO.stream().map(GeraLivroDebitoParcelaTributoDTO::getValor).reduce(BigDecimal.ZERO, BigDecimal::add);
            DebitoManualTributoDTO debitoTributoEnglobadoDTO = new DebitoManualTributoDTO();
            debitoTributoEnglobadoDTO.setOrdem(ordemTributo.getAndIncrement());
            debitoTributoEnglobadoDTO.setTributo(tributo);
            debitoTributoEnglobadoDTO.setValorTributo(somaPorTributo);
            debitoEnglobadoDTO.getTributos().add(debitoTributoEnglobadoDTO);
        });

        DebitoIdDTO debitoIdDTO = geraDebitoService.geraDebitoManual(debitoEnglobadoDTO);

        // The old debit id comes from the first entry in list order, which need not be the
        // lowest-numbered parcel used for the header.
        Long idOldDebito = listaDebitoParcelaTributo.stream()
                .findFirst()
                .map(GeraLivroDebitoParcelaTributoDTO::getIdDebito)
                .orElse(null);

        // Passes both the old and the new debit ids to the infraction-notice service.
        autoInfracaoService.addNewDebitoWithEntityManager(idOldDebito, debitoIdDTO.getIdDebito());

        // The header function cleared subDivida. The value assigned by the generator is set here
        // so the caller can copy it to the entries.
        debitoEnglobadoDTO.setSubDivida(debitoIdDTO.getSubDivida());

        return debitoEnglobadoDTO;
    }

    /**
     * Builds parcel 1 with active-debt legal status. Book number, book year, inscription number
     * and sheet are copied from the registry, and the inscription date is used as both the
     * situation date and the active-debt date.
     */
    private DebitoManualParcelaDTO getDebitoParcelaLivroDividaAtiva(LivroRegistro livroRegistro, LocalDate dataVencimentoPrimeiraParcelaNovoDebito, BigDecimal valorTotal) {
        DebitoManualParcelaDTO debitoParcelaEnglobadoDTO = new DebitoManualParcelaDTO();
        debitoParcelaEnglobadoDTO.setParcela(1L);
        debitoParcelaEnglobadoDTO.setSituacaoLegal(SituacaoLegal.DIVIDA_ATIVA.getValue().longValue());
        debitoParcelaEnglobadoDTO.setLivro(livroRegistro.getId().getLivro().getId().getLivro());
        debitoParcelaEnglobadoDTO.setExercicioLivro(livroRegistro.getId().getLivro().getId().getExercicio());
        debitoParcelaEnglobadoDTO.setNumeroInscricao(livroRegistro.getNumeroInscricao());
        debitoParcelaEnglobadoDTO.setNumeroFolha(livroRegistro.getNumeroFolha());
        debitoParcelaEnglobadoDTO.setDataVencimento(dataVencimentoPrimeiraParcelaNovoDebito);
        debitoParcelaEnglobadoDTO.setDataSituacao(livroRegistro.getDataInscricao());
        debitoParcelaEnglobadoDTO.setDataDividaAtiva(livroRegistro.getDataInscricao());
        debitoParcelaEnglobadoDTO.setValor(valorTotal);
        return debitoParcelaEnglobadoDTO;
    }

    /**
     * Returns a function that mutates the shared debit DTO and appends one observation each time
     * it is applied. The parcel list is distinct parcel numbers in list order, for example entries
     * with parcels 1, 1, 2 give "1, 2".
     */
    private Function<GeraLivroDebitoParcelaTributoDTO, GeraLivroDebitoParcelaTributoDTO> geraDebitoLivroDividaAtiva(DebitoManualDTO debitoEnglobadoDTO,
            List<GeraLivroDebitoParcelaTributoDTO> listaDebitoParcelaTributo,
            LivroRegistro livroRegistro) {
        return livroDebitoParcelaTributo -> {

            debitoEnglobadoDTO.setExercicio(livroDebitoParcelaTributo.getExercicio());
            debitoEnglobadoDTO.setTipoCadastro(TipoCadastro.fromValue(livroDebitoParcelaTributo.getTipoCadastro()));
            debitoEnglobadoDTO.setCadastroGeral(livroDebitoParcelaTributo.getCadastroGeral());
            debitoEnglobadoDTO.setDivida(livroDebitoParcelaTributo.getDivida());
            debitoEnglobadoDTO.setSubDivida(null);
            debitoEnglobadoDTO.setDataLancamento(livroDebitoParcelaTributo.getDataLancamento());
            debitoEnglobadoDTO.setFormaCorrecao(livroDebitoParcelaTributo.getFormaCorrecao());
            debitoEnglobadoDTO.setPrograma(TipoPrograma.LIVRO_DIVIDA_ATIVA.getDescricao());
            String parcelasString = listaDebitoParcelaTributo.stream()
                    .map(GeraLivroDebitoParcelaTributoDTO::getParcela)
                    .map(Object::toString) // converte para String
                    .distinct()
                    .collect(Collectors.joining(", "));
            debitoEnglobadoDTO.getObservacoes().add(DebitoManualObservacaoDTO.of(String.format("Débito gerado pela inscrição em dívida ativa da subdivida: %d, Parcelas: %s. " +
                            "Livro: %d/%d", livroDebitoParcelaTributo.getSubDivida(), parcelasString, livroRegistro.getLivro(),
                    livroRegistro.getExercicioLivro())));
            return livroDebitoParcelaTributo;
        };
    }

    /**
     * The switch covers every enum constant, so no default is needed. A null tipoVencimento throws
     * NullPointerException.
     */
    private LocalDate getDataVencimento(GeraLivroDebitoParcelaTributoDTO parcela, TipoVencimentoDebitoEnglobado tipoVencimento, LocalDate dataEspecifica) {
        LocalDate dataVencimentoPrimeiraParcela = switch (tipoVencimento) {
            case PRIMEIRA_PARCELA -> getDataVencimentoPrimeiraParcela(parcela);
            case COTA_UNICA -> getDataVencimentoCotaUnica(parcela.getIdDivida());
            case DATA_ESPECIFICA -> getDataVencimentoDataEspecifica(dataEspecifica);
        };
        return dataVencimentoPrimeiraParcela;
    }

    /**
     * Throws when the entry's due date is null.
     */
    private LocalDate getDataVencimentoPrimeiraParcela(GeraLivroDebitoParcelaTributoDTO primeiraParcela) {
        return Optional.ofNullable(primeiraParcela).map(GeraLivroDebitoParcelaTributoDTO::getDataVencimento)
                .orElseThrow(() -> new EloValidationException("Data de vencimento da primeira parcela não encontrada."));
    }

    /**
     * Loads the debt by the entry's debt id and returns the due date of its first COTA_UNICA
     * payment form. It throws if the debt is not found or has no such form.
     */
    private LocalDate getDataVencimentoCotaUnica(Long idDivida) {
        Divida divida = dividaService.findById(idDivida)
                .orElseThrow(() -> new EloValidationException("Não foi encontrado a dívida id " + idDivida));

        return divida.getFormasPagamento().stream()
                .filter(formaPagamento -> TipoFormaPagamento.COTA_UNICA.equals(formaPagamento.getFormaPagamento().getTipoFormaPagamento()))
                .findFirst()
                .map(DividaFormaPagamento::getVencimento)
                .orElseThrow(() -> new EloValidationException(
                        String.format("Não encontrado data de vencimento para cota única da divida %s / %s", divida.getDivida(), divida.getExercicio())));
    }

    /**
     * DATA_ESPECIFICA requires the filter to supply a date; otherwise it throws.
     */
    private LocalDate getDataVencimentoDataEspecifica(LocalDate dataEspecifica) {
        return Optional.ofNullable(dataEspecifica)
                .orElseThrow(() -> new EloValidationException("Data específica não informada"));
    }
}
