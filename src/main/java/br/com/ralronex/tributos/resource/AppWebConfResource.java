/*
 * Read-only endpoints for AppWebConf under /api/appwebconf, inherited from ReadOnlyResource, plus
 * one endpoint that returns the presentation text from AppWebConfService.
 */
package br.com.ralronex.tributos.resource;

import br.com.ralronex.core.resource.support.ReadOnlyResource;
import br.com.ralronex.tributos.domain.AppWebConf;
import br.com.ralronex.tributos.service.AppWebConfService;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping({"/api/appwebconf"})
public class AppWebConfResource extends ReadOnlyResource<AppWebConf, Long> {
    private final AppWebConfService appWebConfService;

    public AppWebConfResource(AppWebConfService appWebConfService) {
        this.appWebConfService = appWebConfService;
    }
    // The String is returned as is, so it becomes the raw response body with no JSON wrapper.
    @GetMapping(path = {"/texto-apresentacao"})
    public String getTextoApresentacao() {
        return this.appWebConfService.getTextoApresentacao();
    }
}
