/*
 * Builds native SQL for open installments from two resource files and a caller filter. It runs the
 * SQL either as a paged read or as an INSERT ... SELECT into a lote. Both operations share
 * buildParcelasEmAbertoSql, so the listed installments and the inserted items come from the same
 * grouped query.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.dto.ParcelaGeracaoBoletoDTO;
import br.com.ralronex.tributos.util.paginatedquery.PaginatedQuery;

import java.util.List;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
@RequiredArgsConstructor
public class LoteGeracaoBoletoItemCustomRepositoryImpl implements LoteGeracaoBoletoItemCustomRepository {

    /**
     * In the INSERT, this file's text follows the selected columns directly, so it has to start
     * with the FROM clause.
     */
    private static final String SQL_PARCELAS_EM_ABERTO_FROM = "br/com/ralronex/tributos/repository/parcelas-em-aberto-from.sql";
    /**
     * Appended right after the GROUP BY text, so its content must be valid SQL in that position.
     */
    private static final String SQL_REMOVE_PARCELAS_COM_BLOQUETO_EQUIVALENTE = "br/com/ralronex/tributos/repository/remove-parcelas-com-bloqueto-equivalente.sql";
    /**
     * Grouping on the seven key columns plus DATAVENCIMENTO gives one SUM per installment and due
     * date. The string has no trailing space, so the next resource must start with whitespace.
     */
    private static final String GROUP_BY_PARCELAS_EM_ABERTO =
            "GROUP BY TRIBDEBITOPARCELA.ENTIDADE,\n" +
            "         TRIBDEBITOPARCELA.EXERCICIO,\n" +
            "         TRIBDEBITOPARCELA.TIPOCADASTRO,\n" +
            "         TRIBDEBITOPARCELA.CADASTROGERAL,\n" +
            "         TRIBDEBITOPARCELA.GUIARECOLHIMENTO,\n" +
            "         TRIBDEBITOPARCELA.SUBDIVIDA,\n" +
            "         TRIBDEBITOPARCELA.PARCELA,\n" +
            "         TRIBDEBITOPARCELA.DATAVENCIMENTO";
    /**
     * Each selected row gets a new id from s05_loteboletoitem_seq (PostgreSQL nextval), the given
     * lote, and situacao 'SEM_GERACAO'. The SELECT is grouped, so one item is inserted per group,
     * not one per receita row.
     */
    private static final String INSERT_PARCELAS_NO_LOTE =
            "INSERT INTO triblotegeracaoboletoitem\n" +
            "(id, idlote, situacao, entidade, exercicio, tipocadastro, cadastrogeral, guiarecolhimento, subdivida, parcela)\n" +
            "SELECT nextval('s05_loteboletoitem_seq'), :idLote, 'SEM_GERACAO',\n" +
            "TRIBDEBITOPARCELA.ENTIDADE, TRIBDEBITOPARCELA.EXERCICIO, TRIBDEBITOPARCELA.TIPOCADASTRO,\n" +
            "TRIBDEBITOPARCELA.CADASTROGERAL, TRIBDEBITOPARCELA.GUIARECOLHIMENTO, TRIBDEBITOPARCELA.SUBDIVIDA,\n" +
            "TRIBDEBITOPARCELA.PARCELA";
    /**
     * Every column except the SUM is in the GROUP BY, which lets the aggregate appear next to
     * them.
     */
    private static final List<String> COLUNAS_PARCELAS_EM_ABERTO = List.of(
            "TRIBDEBITOPARCELA.ENTIDADE", "TRIBDEBITOPARCELA.EXERCICIO", "TRIBDEBITOPARCELA.TIPOCADASTRO",
            "TRIBDEBITOPARCELA.CADASTROGERAL", "TRIBDEBITOPARCELA.GUIARECOLHIMENTO",
            "TRIBDEBITOPARCELA.SUBDIVIDA", "TRIBDEBITOPARCELA.PARCELA", "SUM(TRIBDEBITOPARCELARECEITA.VALOR) AS VALORPRINCIPAL"
    );

    private final EntityManager entityManager;

    @Override
    public Page<ParcelaGeracaoBoletoDTO> getParcelasEmAberto(String filtroUnsafe, Pageable pageable) {
        // The same filtered SQL supplies the body of the page query, and the sample DTO tells
        // PaginatedQuery which type to build.
        return new PaginatedQuery<ParcelaGeracaoBoletoDTO>(entityManager)
                .retrieveColumns(COLUNAS_PARCELAS_EM_ABERTO)
                .fromMainQuery(buildParcelasEmAbertoSql(filtroUnsafe))
                .retrieveSample(new ParcelaGeracaoBoletoDTO())
                .paginated(pageable)
                .getResult();
    }

    @Override
    public int inserirParcelasNoLote(Long idLote, String filtroUnsafe) {
        String sql = INSERT_PARCELAS_NO_LOTE + buildParcelasEmAbertoSql(filtroUnsafe);
        // executeUpdate needs an active transaction. When no open installment matches, nothing is
        // inserted and the call returns 0.
        return entityManager.createNativeQuery(sql)
                .setParameter("idLote", idLote)
                .executeUpdate();
    }

    // The filter is raw SQL placed between the FROM clause and the GROUP BY.
    private static String buildParcelasEmAbertoSql(String filtroUnsafe) {
        // The SQL files are read on each call, not at class load, so a missing file fails only this query.
        return FileUtils.readResourceAsString(SQL_PARCELAS_EM_ABERTO_FROM) + filtroUnsafe + GROUP_BY_PARCELAS_EM_ABERTO
                + FileUtils.readResourceAsString(SQL_REMOVE_PARCELAS_COM_BLOQUETO_EQUIVALENTE);
    }
}
