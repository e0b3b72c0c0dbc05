/*
 * Enables the report executor client through @EnableReportExecutorClient whenever the onpremise
 * profile is not active.
 */
package br.com.ralronex.tributos.config;

import br.com.ralronex.reportexecutor.EnableReportExecutorClient;

import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

@Configuration
@EnableReportExecutorClient
@Profile(Profiles.NOT_ON_PREMISE)
public class ReportExecutorClientConfiguration {

}
