/*
 * Exposes read-only HTTP GET endpoints for cadastro mobiliário records. One endpoint looks up a
 * single record by its cadastro geral number, and two list records altered or newly registered
 * within a date range. Each handler passes its parsed parameters straight to the injected service
 * and wraps the result in a 200 OK response.
 */
package br.com.ralronex.tributos.resource.integracaoelogeo;

import br.com.ralronex.tributos.dto.integracaoelogeo.CadastroMobiliarioElogeoDTO;
import br.com.ralronex.tributos.service.integracaoelogeo.CadastroMobiliarioElogeo;

import io.swagger.v3.oas.annotations.Operation;

import java.time.LocalDate;
import java.util.List;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/elogeo/cadastro/mobiliario")
public class CadastroMobiliarioElogeoResource {

    /**
     * Set once in the constructor. Spring injects it through that constructor because it is the
     * only one.
     */
    private final CadastroMobiliarioElogeo CadastroMobiliarioElogeo;

    public CadastroMobiliarioElogeoResource(CadastroMobiliarioElogeo cadastroMobiliarioElogeo) {
        CadastroMobiliarioElogeo = cadastroMobiliarioElogeo;
    }

    /**
     * The path segment must convert to Long, so a non-numeric value is rejected before the service
     * runs. Spring's matching prefers the literal /alterados and /novos paths over this template.
     */
    @Operation(summary = "Retorna um cadastro Mobiliário em específico")
    @GetMapping("/{cadastroGeral}")
    public ResponseEntity<CadastroMobiliarioElogeoDTO> findByCadastroGeralElogeoDTO(@PathVariable Long cadastroGeral) {
        return ResponseEntity.ok(CadastroMobiliarioElogeo.findByCadastroGeralElogeoDTO(cadastroGeral));
    }

    /**
     * Both dates are required and must be in ISO year-month-day form.
     */
    @Operation(summary = "Retorna uma lista de cadastro mobiliário alterados no périodo informado")
    @GetMapping("/alterados")
    public ResponseEntity<List<CadastroMobiliarioElogeoDTO>> findCadastroGeralAlteradosElogeoDTO(@RequestParam("dataInicial") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataInicial,
        @RequestParam("dataFinal") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataFinal) {
        // The controller does not check whether dataInicial precedes dataFinal, so range rules
        // rest with the service.
        return ResponseEntity.ok(CadastroMobiliarioElogeo.findCadastroGeralAlteradosElogeoDTO(dataInicial, dataFinal));
    }

    @Operation(summary = "Retorna uma lista de cadastro mobiliário cadastrados no périodo informado")
    @GetMapping("/novos")
    public ResponseEntity<List<CadastroMobiliarioElogeoDTO>> findCadastroGeralNovosElogeoDTO(@RequestParam("dataInicial") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataInicial,
        @RequestParam("dataFinal") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate dataFinal) {
        return ResponseEntity.ok(CadastroMobiliarioElogeo.findCadastroGeralNovosElogeoDTO(dataInicial, dataFinal));
    }
}
