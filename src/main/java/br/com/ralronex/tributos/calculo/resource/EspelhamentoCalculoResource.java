/*
 * Exposes two POST endpoints under /api/espelhamento-calculo that take the same request DTO. One
 * returns the service's ExistsDTO answer for the request's destination exercise. The other runs
 * the mirroring and answers an empty 200. Sending the same body to both lets a client check before
 * mirroring, but nothing here enforces that order.
 */
package br.com.ralronex.tributos.calculo.resource;

import br.com.ralronex.tributos.calculo.dto.EspelhamentoCalculoDTO;
import br.com.ralronex.tributos.calculo.service.EspelhamentoCalculoService;
import br.com.ralronex.tributos.dto.ExistsDTO;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/espelhamento-calculo")
@RequiredArgsConstructor
public class EspelhamentoCalculoResource {

    private final EspelhamentoCalculoService espelhamentoCalculoService;

    @PostMapping("/exists-by-exercicio-destino")
    public ResponseEntity<ExistsDTO> existsByExercicioDestino(@RequestBody EspelhamentoCalculoDTO request) {
        return ResponseEntity.ok(espelhamentoCalculoService.existsByExercicioDestino(request));
    }

    @PostMapping("/espelhar")
    public ResponseEntity<Void> espelhar(@RequestBody EspelhamentoCalculoDTO request) {
        espelhamentoCalculoService.espelhar(request);
        return ResponseEntity.ok().build();
    }

}
