/*
 * Registers a DMS delivery through a single POST endpoint that validates the body and hands it to
 * ControleEntregaDmsService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.dto.controleentregadms.ControleEntregaDmsDTO;
import br.com.ralronex.tributos.service.controleentregadms.ControleEntregaDmsService;

import javax.validation.Valid;

import lombok.RequiredArgsConstructor;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/controle-entrega-dms")
@RequiredArgsConstructor
public class ControleEntregaDmsResource {

    private final ControleEntregaDmsService service;

    @PostMapping
    public ResponseEntity<Void> registerEntrega(@RequestBody @Valid ControleEntregaDmsDTO dto) {
        service.registerEntrega(dto);
        return ResponseEntity.ok().build();
    }
}
