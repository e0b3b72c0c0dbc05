/*
 * Builds native SQL for mass-edit searches of registrations, either the real-estate kind or the
 * business kind. It puts filter conditions into SQL templates read from classpath resources, runs
 * the result through the JPA EntityManager and maps each raw row into a DTO. generateSql is the
 * shared step: each finder calls it, may apply offset and limit paging, then converts the rows.
 * getTotalCadastrosWithFilter takes SQL text from the caller and counts its rows.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;
import br.com.ralronex.tributos.dto.CadastroGeralEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.CadastroGeralMobiliarioEdicaoEmMassaDTO;
import br.com.ralronex.tributos.dto.EdicaoEmMassaFiltroDTO;
import br.com.ralronex.tributos.enums.TipoEdicaoEmMassa;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import lombok.AllArgsConstructor;

import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Repository;

@Repository
@AllArgsConstructor
public class EdicaoEmMassaRepository {

    private final EntityManager entityManager;

    private static final String SQL_FIND_CADASTROS_IMOBILIARIOS = "sql/findCadastroGeralEdicaoEmMassa.sql";
    private static final String SQL_FIND_CADASTROS_MOBILIARIOS = "sql/findCadastroGeralMobiliarioEdicaoEmMassa.sql";
    private static final String AND = " AND ";

    /**
     * Returns every matching row, with no paging applied.
     */
    public List<CadastroGeralEdicaoEmMassaDTO> findCadastrosImobiliariosWithFilter(EdicaoEmMassaFiltroDTO filtro) {
        String sql = generateSql(filtro, TipoEdicaoEmMassa.IMOBILIARIO);

        Query query = entityManager.createNativeQuery(sql);

        // The raw cast is needed because getResultList returns an untyped list; each raw row
        // object is handed to the DTO constructor.
        return (List) query.getResultList().stream().map(CadastroGeralEdicaoEmMassaDTO::new).collect(Collectors.toList());
    }

    public List<CadastroGeralEdicaoEmMassaDTO> findCadastrosImobiliariosWithFilter(EdicaoEmMassaFiltroDTO filtro, Pageable pageable) {
        String sql = generateSql(filtro, TipoEdicaoEmMassa.IMOBILIARIO);

        Query query = entityManager.createNativeQuery(sql);
        applyPagination(query, pageable);

        return (List) query.getResultList().stream().map(CadastroGeralEdicaoEmMassaDTO::new).collect(Collectors.toList());
    }

    public List<CadastroGeralMobiliarioEdicaoEmMassaDTO> findCadastrosMobiliariosWithFilter(EdicaoEmMassaFiltroDTO filtro, Pageable pageable) {
        String sql = generateSql(filtro, TipoEdicaoEmMassa.MOBILIARIO);

        Query query = entityManager.createNativeQuery(sql);
        applyPagination(query, pageable);

        return (List) query.getResultList().stream().map(CadastroGeralMobiliarioEdicaoEmMassaDTO::new).collect(Collectors.toList());
    }

    /**
     * Counts the rows produced by the given SQL, such as the unpaged text from generateSql.
     */
    public Long getTotalCadastrosWithFilter(String sql) {
        // Wrapping the SQL in a CTE lets COUNT(*) count its rows as a whole; the result goes
        // through toString because a native query returns an untyped numeric object.
        String sqlMax = String.format(" WITH totalcadastros AS ( %s \n)\n SELECT COUNT(*) FROM totalcadastros ", sql);
        Query query = entityManager.createNativeQuery(sqlMax);
        return Long.valueOf(query.getSingleResult().toString());
    }

    public String generateSql(EdicaoEmMassaFiltroDTO filtro, TipoEdicaoEmMassa tipo) {
        // Each filter DTO renders one condition; they are joined with AND and prefixed with AND so
        // the text can follow a WHERE already in the template. Example: filters A and B give " AND
        // A AND B"; an empty list gives an empty string.
        String where = filtro.getFiltros().isEmpty() ? "" : AND + filtro.getFiltros().stream().map(CalculoGeracaoLoteFiltroDTO::generateFiltro).collect(Collectors.joining(AND));
        // The template receives the conditions through String.format; any tipo other than
        // IMOBILIARIO, including null, selects the business-registration template.
        return String.format(FileUtils.readResourceAsString(TipoEdicaoEmMassa.IMOBILIARIO.equals(tipo) ? SQL_FIND_CADASTROS_IMOBILIARIOS : SQL_FIND_CADASTROS_MOBILIARIOS), where);
    }

    private void applyPagination(Query query, Pageable pageable) {
        // The offset is page number times page size: page 2 with size 20 skips 40 rows and returns
        // at most 20.
        query.setFirstResult(pageable.getPageNumber() * pageable.getPageSize());
        query.setMaxResults(pageable.getPageSize());
    }
}
