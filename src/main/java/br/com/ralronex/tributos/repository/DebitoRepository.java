/*
 * Finds debitos by their business key of entidade, exercicio, tipoCadastro, cadastroGeral, divida
 * and subDivida, by infraction notice and by cálculo, and marks debitos as constituted. In the
 * JPQL queries the divida argument is compared with guiaRecolhimento and cadastroGeral with
 * cadastroGeralId. Further methods come from DebitoCustomRepository.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.repository.support.CrudRepository;
import br.com.ralronex.tributos.domain.Debito;
import br.com.ralronex.tributos.domain.TipoFormaPagamento;
import br.com.ralronex.tributos.dto.FormaPagamentoResponseDTO;

import java.util.List;
import java.util.Optional;

import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;

public interface DebitoRepository extends CrudRepository<Debito, Long>, DebitoCustomRepository {

    /**
     * Takes no entidade, so debitos of every entidade are candidates. The match with the highest
     * subDivida wins: subDividas 1, 3 and 2 give the debito with 3.
     */
    Optional<Debito> findTopByTipoCadastroAndCadastroGeralCadastroGeralAndExercicioAndDividaDividaOrderBySubDividaDesc(Long tipoCadastro,
                                                                                                                       Long cadastroGeral,
                                                                                                                       Long exercicio,
                                                                                                                       Long divida);

    /**
     * Uses the same key as findFormasPagamentoPorTipo without the parcelado checks. A key shared
     * by several rows would make this single-result Optional fail.
     */
    @Query("select deb from Debito deb " +
            "where deb.tipoCadastro = :tipoCadastro " +
            "   and deb.cadastroGeralId = :cadastroGeral " +
            "   and deb.exercicio = :exercicio " +
            "   and deb.entidade = :entidade " +
            "   and deb.guiaRecolhimento = :divida " +
            "   and deb.subDivida = :subDivida ")
    Optional<Debito> findByCompositeKey(@Param("entidade") Long entidade,
                                                          @Param("exercicio") Long exercicio,
                                                          @Param("tipoCadastro") Long tipoCadastro,
                                                          @Param("cadastroGeral") Long cadastroGeral,
                                                          @Param("divida") Long divida,
                                                          @Param("subDivida") Long subDivida);

    /**
     * Sets constituido on every debito linked through CalculoCadastro to the cálculo.
     * flushAutomatically writes pending changes first so the update sees them. clearAutomatically
     * then empties the persistence context, so entities loaded earlier must be fetched again.
     */
    @Modifying(clearAutomatically = true, flushAutomatically = true)
    @Query("update Debito debito " +
           "set debito.constituido = true " +
           "where debito.id in ( " +
               "select calculoCadastro.debito.id " +
               "from CalculoCadastro calculoCadastro " +
               "where calculoCadastro.calculo.id = :idCalculo" +
           ")")
    void constituirDebitosCalculo(@Param("idCalculo") Long idCalculo);

    /**
     * Matches without entidade or subDivida, so every subDivida of the guide comes back.
     */
    List<Debito> findByTipoCadastroAndCadastroGeralCadastroGeralAndExercicioAndGuiaRecolhimento(Long tipoCadastro, Long cadastroGeral, Long exercicio,
                                                                                                Long guiaRecolhimento);

    /**
     * The with clauses restrict the joins themselves: only the divida's payment forms whose
     * vencimento is before today and whose type matches are joined. Each such form gives one DTO.
     * A parcelado or reparcelado debito returns an empty list.
     */
    @Query("select new br.com.ralronex.tributos.dto.FormaPagamentoResponseDTO( " +
                "fPagamento.id, fPagamento.descricao, divFPagamento.vencimento, deb.id, div.descricao, pessoa.id" +
            ") " +
            "from Debito deb " +
            "join deb.divida div " +
            "join div.formasPagamento divFPagamento with divFPagamento.vencimento < current_date " +
            "join divFPagamento.formaPagamento fPagamento " +
                "with fPagamento.tipoFormaPagamento = :tipoFormaPagamento " +
            "join deb.cadastroGeral cGeral " +
            "join cGeral.pessoa pessoa " +
            "where " +
            "   deb.tipoCadastro = :tipoCadastro " +
            "   and deb.cadastroGeralId = :cadastroGeral " +
            "   and deb.exercicio = :exercicio " +
            "   and deb.entidade = :entidade " +
            "   and deb.guiaRecolhimento = :divida " +
            "   and deb.subDivida = :subDivida " +
            "   and deb.parcelado = false " +
            "   and deb.reparcelado = false ")
    List<FormaPagamentoResponseDTO> findFormasPagamentoPorTipo(@Param("tipoFormaPagamento") TipoFormaPagamento tipoFormaPagamento,
                                                                                  @Param("entidade") Long entidade,
                                                                                  @Param("exercicio") Long exercicio,
                                                                                  @Param("tipoCadastro") Long tipoCadastro,
                                                                                  @Param("cadastroGeral") Long cadastroGeral,
                                                                                  @Param("divida") Long divida,
                                                                                  @Param("subDivida") Long subDivida);

    /**
     * Reads the debito through the AutoInfracao that holds it, matched by notice number and year.
     */
    @Query("select ai.debito " +
            " from AutoInfracao " +
            " ai" +
            " where ai.autoInfracaoFiscal = :numeroAuto " +
            "and ai.exercicio = :exercicioAuto")
    Optional<Debito> findByAutoInfracao(Long numeroAuto, Long exercicioAuto);

    /**
     * Returns the largest subDivida with the same value mod 100 as the given one. With 305, the
     * filter keeps 5, 105, 205 and so on; if 105 and 205 exist the result is 205. With no match,
     * max is null and the Optional is empty.
     */
    @Query(value = "select max(deb.subDivida) from Debito deb\n" +
            "where deb.entidade = :entidade\n" +
            "  and deb.exercicio = :exercicio\n" +
            "  and deb.tipoCadastro = :tipoCadastro\n" +
            "  and deb.cadastroGeralId = :cadastroGeral\n" +
            "  and deb.guiaRecolhimento = :divida\n" +
            "  and mod(deb.subDivida, 100) = mod(:subDivida, 100)\n")
    Optional<Long> findMaxSubDividaIssHomologado(@Param("entidade") Long entidade,
                                                 @Param("exercicio") Long exercicio,
                                                 @Param("tipoCadastro") Long tipoCadastro,
                                                 @Param("cadastroGeral") Long cadastroGeral,
                                                 @Param("divida") Long divida,
                                                 @Param("subDivida") Long subDivida);
}
