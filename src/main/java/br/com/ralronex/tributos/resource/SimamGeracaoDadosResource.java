/*
 * Starts SIM-AM data generation from a validated request and answers at once. It does not wait for
 * the generated data, which is why the response carries nothing.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.SimamGeracaoDadosDTO;
import br.com.ralronex.tributos.dto.dividaativa.LivroDTO;
import br.com.ralronex.tributos.service.simam.SimAmGeracaoDadosService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/simam-geracao-dados")
@RequiredArgsConstructor
public class SimamGeracaoDadosResource {

    private final SimAmGeracaoDadosService simAmGeracaoDadosService;


    @PostMapping("/gerar")
    public ResponseEntity<LivroDTO> gerarDados(@Valid @RequestBody SimamGeracaoDadosDTO dados) throws Exception {
        // Any exception thrown while the task is being started propagates out of the handler,
        // because the method declares throws Exception.
        simAmGeracaoDadosService.iniciarTarefa(dados);

        // Builds an empty 200 response, so no LivroDTO is ever put in the body despite the
        // declared type.
        return ResponseEntity.ok().build();
    }
}
