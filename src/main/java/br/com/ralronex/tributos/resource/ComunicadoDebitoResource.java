/*
 * Accepts a POST of a validated ComunicadoServiceDTO at /api/comunicado-debitos and hands it to
 * ComunicadoJobService.iniciarTarefa. It answers 200 with no body once that call returns.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.ComunicadoServiceDTO;
import br.com.ralronex.tributos.service.comunicado.ComunicadoJobService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/comunicado-debitos")
@RequiredArgsConstructor
public class ComunicadoDebitoResource {

    private final ComunicadoJobService comunicadoJobService;

    @PostMapping
    public ResponseEntity salvar(@RequestBody @Valid ComunicadoServiceDTO comunicadoServiceDTO) throws Exception {
        comunicadoJobService.iniciarTarefa(comunicadoServiceDTO);
        return ResponseEntity.ok().build();
    }

}
