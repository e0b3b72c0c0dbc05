/*
 * Returns a page of HibernateSearchLockDTO execution records from the consultation service. The
 * records come newest first unless the request asks for another order.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.tributos.hibernatesearch.dto.HibernateSearchLockDTO;
import br.com.ralronex.tributos.service.hibernatesearch.HibernateSearchConsultaService;

import lombok.RequiredArgsConstructor;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.domain.Sort;
import org.springframework.data.web.PageableDefault;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/api/hibernate-search")
@RequiredArgsConstructor
public class HibernateSearchResource {

    private final HibernateSearchConsultaService consultaService;

    @GetMapping("/execucoes")
    public ResponseEntity<Page<HibernateSearchLockDTO>> listarExecucoes(
            @PageableDefault(sort = "dataInicio", direction = Sort.Direction.DESC) Pageable pageable) {
        return ResponseEntity.ok(consultaService.listarExecucoes(pageable));
    }
}
