/*
 * Serves Relatorio definitions, keyed by the composite RelatorioPK, under /api/relatorios, and
 * prints reports as PDF. The read route builds the key from three path segments and loads it
 * through the inherited service, turning a missing entry into a not-found RestException. The print
 * route asks AiseRelatorioService for the document bytes. It writes them straight into the servlet
 * response, with headers that forbid caching.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.exception.RestException;
import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.relatorio.Relatorio;
import br.com.ralronex.tributos.domain.relatorio.RelatorioPK;
import br.com.ralronex.tributos.domain.relatorio.TipoRelatorio;
import br.com.ralronex.tributos.dto.ImprimirRelatorioDTO;
import br.com.ralronex.tributos.service.ws.AiseRelatorioService;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.server.ResponseStatusException;

@RestController
@RequestMapping("/api/relatorios")
public class RelatorioResource extends ReadOnlyResource<Relatorio, RelatorioPK> {

    private final AiseRelatorioService aiseRelatorioService;

    public RelatorioResource(AiseRelatorioService aiseRelatorioService) {
        this.aiseRelatorioService = aiseRelatorioService;
    }

    @GetMapping(value = "/pk/{modulo}/{tiporelatorio}/{relatorio}")
    public ResponseEntity<Relatorio> findOne(@PathVariable("modulo") String modulo, @PathVariable(
            "tiporelatorio") TipoRelatorio tipoRelatorio, @PathVariable("relatorio") Integer relatorio) {
        // The three path segments become the modulo, tipoRelatorio and relatorio parts of the key.
        // The lookup and the not-found handling live in findRelatorio.
        Relatorio entity = findRelatorio(modulo, tipoRelatorio, relatorio);
        return ResponseEntity.ok(entity);
    }

    private Relatorio findRelatorio(String modulo, TipoRelatorio tipoRelatorio, Integer relatorio) {
        // Assembles the composite key field by field before querying the service inherited from
        // ReadOnlyResource.
        RelatorioPK pk = new RelatorioPK();
        pk.setModulo(modulo);
        pk.setTipoRelatorio(tipoRelatorio);
        pk.setRelatorio(relatorio);
        Relatorio entity = getService().findOne(pk);
        // A null from findOne is the only not-found signal checked, and it is converted to
        // RestException.notFound().
        if (entity == null) {
            throw RestException.notFound();
        }
        return entity;
    }

    /**
     * Accessor for the injected service. imprimirRelatorioGenerico calls it rather than reading
     * the field.
     */
    public AiseRelatorioService getAiseRelatorioService() {
        return aiseRelatorioService;
    }

    @PostMapping(value = "/imprimir-relatorio-generico")
    public void imprimirRelatorioGenerico(@RequestBody ImprimirRelatorioDTO relatorioDTO, HttpServletResponse response) throws IOException {
        byte[] arquivo = getAiseRelatorioService().imprimirRelatorioGenerico(relatorioDTO);
        // A null result becomes a 400 with a message. A non-null empty array would instead be
        // written as a zero-length PDF.
        if (arquivo == null) {
            throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "O relatório está inválido");
        }
        response.setHeader("Cache-Control", "no-cache, no-store, max-age=0, must-revalidate");
        response.setHeader("Expires", "0");
        response.setHeader("Pragma", "no-cache");
        response.setContentType("application/pdf");
        // Headers and length are set before the first write to the output stream, because once the
        // body starts the response may be committed and later headers are ignored.
        response.setContentLength(arquivo.length);
        response.getOutputStream().write(arquivo);
    }
}
