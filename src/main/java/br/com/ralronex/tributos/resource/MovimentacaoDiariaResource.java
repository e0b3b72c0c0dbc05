/*
 * Opens and closes days of movement and reports their status, passing every call to
 * MovimentacaoDiariaService. Opening and closing take a JSON list of dates. Status can be read for
 * a whole month of one entidade or for a single date.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.MovimentacaoDiariaDTO;
import br.com.ralronex.tributos.service.MovimentacaoDiariaService;

import java.time.LocalDate;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/movimentacao-diaria")
public class MovimentacaoDiariaResource {

    private final MovimentacaoDiariaService movimentacaoDiariaService;

    public MovimentacaoDiariaResource(MovimentacaoDiariaService movimentacaoDiariaService) {
        this.movimentacaoDiariaService = movimentacaoDiariaService;
    }

    /**
     * The body is a JSON array of ISO-8601 date strings, which the JSON mapper binds to LocalDate.
     * The whole list goes to the service in one call, and an empty 200 follows.
     */
    @PutMapping("/abrir")
    public ResponseEntity<Void> abrirDatas(@RequestBody List<LocalDate> datasSelecionadas) {
        movimentacaoDiariaService.abrirDatas(datasSelecionadas);
        return ResponseEntity.ok().build();
    }

    /**
     * Works like abrirDatas, with the same body format, but hands the dates to fecharDatas.
     */
    @PutMapping("/fechar")
    public ResponseEntity<Void> fecharDatas(@RequestBody List<LocalDate> datasSelecionadas) {
        movimentacaoDiariaService.fecharDatas(datasSelecionadas);
        return ResponseEntity.ok().build();
    }

    /**
     * entidade, mes and ano are bound from the path as Long and passed on with no range check
     * here, so a month such as 13 still reaches the service.
     */
    @GetMapping("/situacao/{entidade}/{mes}/{ano}")
    public ResponseEntity<List<MovimentacaoDiariaDTO>> findSituacaoByMesAno(
            @PathVariable("entidade") Long entidade,
            @PathVariable("mes") Long mes,
            @PathVariable("ano") Long ano
    ) {
        return ResponseEntity.ok(movimentacaoDiariaService.findSituacaoByMesAno(entidade, mes, ano));
    }

    /**
     * Selected only when dataMovimento is present. The value is passed on as a raw String and is
     * not converted to a date here, unlike the LocalDate lists above.
     */
    @GetMapping(path = "/situacao", params = "dataMovimento")
    public ResponseEntity<MovimentacaoDiariaDTO> findSituacaoByData(@RequestParam("dataMovimento") String dataMovimento) {
        return ResponseEntity.ok(movimentacaoDiariaService.findSituacaoByDataMovimento(dataMovimento));
    }

}
