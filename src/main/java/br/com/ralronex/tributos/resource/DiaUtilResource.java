/*
 * Checks a date against the business-day rules of DiaUtilService and returns the date the service
 * gives back.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.service.DiaUtilService;

import java.time.LocalDate;

import lombok.RequiredArgsConstructor;

import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/dia-util")
@RequiredArgsConstructor
public class DiaUtilResource {

    private final DiaUtilService diaUtilService;

    /**
     * The path segment must be an ISO date in yyyy-MM-dd form. Anything else fails binding before
     * the service is called.
     */
    @GetMapping("/{data}")
    public ResponseEntity<LocalDate> validateDiaUtil(@PathVariable("data") @DateTimeFormat(iso = DateTimeFormat.ISO.DATE) LocalDate data) {
        return ResponseEntity.ok(diaUtilService.validateDiaUtil(data));
    }

}
