/*
 * Builds a manual comunicado from a request. It checks that at least one dynamic filter is given,
 * fills a native SQL template chosen by the manual generation type, and rejects the request when
 * that SQL would return no rows. Unless the notification's filter type is ROCADA, it runs the
 * duplicate check with the same filter string. It then saves a Comunicado keyed by the current
 * entidade and exercício, with origin GERACAO_MANUAL, and passes it to the manual job starter
 * together with the generation type and the proprietor link.
 */
package br.com.ralronex.tributos.service.comunicado;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.utils.FileUtils;
import br.com.ralronex.tributos.calculo.dto.CalculoGeracaoLoteFiltroDTO;
import br.com.ralronex.tributos.domain.Comunicado;
import br.com.ralronex.tributos.domain.ComunicadoId;
import br.com.ralronex.tributos.domain.TipoFiltroNotificacaoComunicado;
import br.com.ralronex.tributos.dto.comunicado.GerarComunicadoRequest;
import br.com.ralronex.tributos.enums.OrigemComunicado;
import br.com.ralronex.tributos.enums.comunicado.TipoComunicadoGeracaoManual;
import br.com.ralronex.tributos.service.ContextService;
import br.com.ralronex.tributos.service.batch.comunicado.ComunicadoManualJobStarter;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;

@Service
@RequiredArgsConstructor
public class GerarComunicadoManualService {

    /**
     * Classpath SQL template for each manual generation type. CADASTRO_IMOBILIARIO and
     * CONTRIBUINTE share one template, and types missing from this map are rejected by
     * getSqlString.
     */
    private static final HashMap<TipoComunicadoGeracaoManual, String> SQL_SOURCE =
        new HashMap<>(Map.of(TipoComunicadoGeracaoManual.CADASTRO_IMOBILIARIO, "sql/batch/findCadastrosParaComunicado.sql",
            TipoComunicadoGeracaoManual.CONTRIBUINTE, "sql/batch/findCadastrosParaComunicado.sql",
            TipoComunicadoGeracaoManual.ROCADA, "sql/batch/findCadastrosRocadaParaComunicado.sql"));
    /**
     * Used both as the prefix and as the join between clauses, so the filter string always starts
     * with " AND " and can follow an existing WHERE condition.
     */
    private final static String AND = " AND ";

    private final EntityManager entityManager;
    private final ComunicadoService comunicadoService;
    private final ContextService contextService;

    private final ComunicadoManualJobStarter comunicadoManualJobStarter;
    private final ValidacaoComunicadoService validacaoComunicadoService;

    /**
     * All checks run before anything is saved, so a rejected request leaves no Comunicado and
     * starts no job. The job is started only after save returns, and it gets the saved entity.
     */
    public Comunicado gerarComunicadoManual(GerarComunicadoRequest request) {

        validateSeTemFiltros(request);

        String sql = getSql(request);

        if(!existemRegistros(sql)) {
            throw new RestException(HttpStatus.BAD_REQUEST, "Não há cadastros para gerar comunicado com os filtros escolhidos");
        }

        // The constant is on the left of equals, so a null filter type does not fail here and the
        // duplicate check still runs.
        if(!TipoFiltroNotificacaoComunicado.ROCADA.equals(request.getTipoNotificacao().getTipoFiltro())) {
            validacaoComunicadoService.validaParametroComunicadoManualDuplicado(getFilters(request));
        }

        Comunicado comunicado = gerarComunicado(request);

        comunicadoManualJobStarter.startJob(comunicado,  request.getTipoComunicadoGeracaoManual(), request.getVinculoProprietario());

        return comunicado;
    }

    private void validateSeTemFiltros(GerarComunicadoRequest request) {
        if (request.getFiltrosCamposDinamicos().isEmpty()) {
            throw new RestException(HttpStatus.BAD_REQUEST, "É necessário ao menos um filtro selecionado");
        }
    }

    private Comunicado gerarComunicado(GerarComunicadoRequest request) {

        // The key comes from the current context, not from the request, so the caller cannot
        // choose the entidade or exercício.
        ComunicadoId comunicadoId = new ComunicadoId();
        comunicadoId.setEntidade(contextService.getEntidadePrincipal());
        comunicadoId.setExercicio(contextService.getExercicioAtual());

        Comunicado comunicado = new Comunicado();
        comunicado.setId(comunicadoId);
        comunicado.setDescricao(request.getDescricao());
        comunicado.setTipoNotificacao(request.getTipoNotificacao());
        comunicado.setRelatorio(request.getTipoNotificacao().getRelatorio());
        comunicado.setDataValidade(request.getDataValidade());
        comunicado.setDataGeracao(request.getDataGeracao());
        comunicado.setUsuario(request.getUsuario());
        comunicado.setOrigem(OrigemComunicado.GERACAO_MANUAL);
        // This is the same string that was put into the SQL, so the saved record shows exactly the
        // clauses that were applied.
        comunicado.setFiltroUtilizado(getFilters(request));

        return comunicadoService.save(comunicado, null);
    }

    private String getSql(GerarComunicadoRequest request) {

        String sqlPath = getSqlString(request.getTipoComunicadoGeracaoManual());

        // The template is a format string, and its %s receives the filters. For example, two
        // filter DTOs that produce "a" and "b" insert " AND a AND b". A literal percent sign in a
        // template must therefore be written as %%.
        String sql = String.format(FileUtils.readResourceAsString(sqlPath), getFilters(request));

        // :VINCULO is replaced as plain text with the link's toString(). When no link is given,
        // the placeholder is left in the SQL as it is.
        if (request.getVinculoProprietario() != null) {
            sql = sql.replace(":VINCULO", request.getVinculoProprietario().toString());
        }

        return sql;
    }

    /**
     * Public lookup of a template path. A type that is not mapped gives 400, and the message names
     * the type's description.
     */
    public String getSqlString(TipoComunicadoGeracaoManual tipo) {
        String sqlPath = SQL_SOURCE.get(tipo);
        if(sqlPath == null) {
            throw new RestException(HttpStatus.BAD_REQUEST, "Não implementado consulta de " + tipo.getDescricao());
        }
        return sqlPath;
    }

    private boolean existemRegistros(String sql) {
        // Wrapping the query in SELECT EXISTS returns one boolean row without fetching the
        // records. Comparing the result with Boolean.TRUE means any other result counts as "no
        // rows".
        String sqlExists = String.format("SELECT EXISTS(%s)", sql);
        return entityManager.createNativeQuery(sqlExists).getSingleResult().equals(Boolean.TRUE);
    }

    private String getFilters(GerarComunicadoRequest request) {
        return AND + request.getFiltrosCamposDinamicos().stream().map(CalculoGeracaoLoteFiltroDTO::generateFiltro).collect(Collectors.joining(AND));
    }
}
