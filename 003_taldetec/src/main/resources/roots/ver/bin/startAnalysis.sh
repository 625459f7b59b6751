#!/bin/sh
# Analysis pipeline of this installation (bin/ of the app version's install directory). Every
# starter runs it: the LOCAL starter in the analysis folder with that folder as argument, a DRMAA
# job in the analysis folder with the install directory as argument, and the SSH session over ssh
# with the analysis folder as argument. It writes outputs/result.txt into the analysis folder
# (the analysis's name, workflow and samples from AnalysisData.json). When the analysis names a
# sample's VCF file (annotator.input.variants.file), its variants become the variome of the sample
# in the analysis: <install directory>/decisionsupport/variomes/<sample id>_<analysis id>/
# variants.vcf ("s" before a sample id that starts with a digit), with the header lines
# ##variome.<setting>=<value> that describe it, and their QC statistics qc/qc_stats.txt in the
# analysis folder. When enable.ws.status.updater is true it reports
# the analysis's status (started, then completed or failed) to the server as the pipeline does:
# POST <kepler.statusupdate.endpoint of server/server.properties>/rest/wsVerRest/updateAnalysisStatus.
set -e
install_dir=$(cd "$(dirname "$0")/.." && pwd)
if [ ! -f AnalysisData.json ]; then
	cd "$1"
fi

# The string value of a key of AnalysisData.json (one "key" : "value" a line).
value() {
	sed -n "s/^ *\"$1\" : \"\(.*\)\",\{0,1\} *$/\1/p" AnalysisData.json | head -n 1
}

analysis_dir=$(value analysisDirPath)
[ -n "$analysis_dir" ] || analysis_dir=$(pwd)

# Reports the status of the analysis and of its annotation module: pid status, module status, percentage.
report() {
	[ "$(value enable.ws.status.updater)" = "true" ] || return 0
	endpoint=$(sed -n 's/^kepler\.statusupdate\.endpoint=\(.*\)$/\1/p' "$install_dir/server/server.properties" | tr -d '\r')
	curl -s -o /dev/null -X POST -H "Content-Type: application/json" \
		-d "{\"dir\":\"$analysis_dir\",\"pid\":\"$$\",\"pidStatus\":\"$1\",\"modules\":[{\"name\":\"AnnotatorActor\",\"status\":\"$2\",\"percentage\":$3}]}" \
		"$endpoint/rest/wsVerRest/updateAnalysisStatus" || echo "Status update to $endpoint failed"
}

trap 'report failed failed 0' EXIT
mkdir -p outputs
report started started 0

vcf=$(value annotator.input.variants.file)
if [ -n "$vcf" ]; then
	sample_id=$(value analysis.sample.id)
	analysis_id=$(value analysis.analysis.id)
	case "$sample_id" in
		[0-9]*) table="s${sample_id}_$analysis_id" ;;
		*) table="${sample_id}_$analysis_id" ;;
	esac
	case "$(value applicationType)" in
		TUMOR_NORMAL_SEQUENCING) type=Somatic ;;
		GENETIC_DISEASE_SCREENER_RESEQUENCEING) type=GeneticDisease ;;
		ANEUPLOIDY_RESEQUENCING) type=Aneuploidy ;;
		*) type=Germline ;;
	esac
	variome="$install_dir/decisionsupport/variomes/$table"
	mkdir -p "$variome"
	{
		grep '^##' "$vcf" || true
		echo "##variome.sampleId=$sample_id"
		echo "##variome.analysisId=$analysis_id"
		echo "##variome.type=$type"
		echo "##variome.annotationSources=$(value analysis.annotation.sources)"
		grep -v '^##' "$vcf"
	} > "$variome/variants.vcf"
	echo "Wrote the variome $variome"
	# The QC statistics of the sample's variants (qc/qc_stats.txt): homozygous and heterozygous
	# SNVs, MNVs and indels, by the genotype of the first sample.
	mkdir -p qc
	grep -v '^#' "$vcf" | awk -F '\t' '{
		gt = $10; sub(/:.*/, "", gt); zygosity = (gt == "1/1" || gt == "1|1") ? "numHz" : "numHet"
		kind = length($4) == length($5) ? (length($4) == 1 ? "Snvs" : "Mnvs") : "Indels"
		count[zygosity kind]++
	} END { for (key in count) print key "=" count[key] }' > qc/qc_stats.txt
fi

{
	echo "Analysis folder: $(pwd)"
	grep -E '"(analysisName|workflowName|applicationType|sampleIds|sampleNames)"' AnalysisData.json
	echo "Finished: $(date)"
} > outputs/result.txt
echo "Wrote $(pwd)/outputs/result.txt"
trap - EXIT
report completed completed 100
